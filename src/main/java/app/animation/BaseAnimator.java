/*
 * Runs a property animation on a view through one shared AnimatorSet. Subclasses add their child
 * animations to that set in createAnimator. startAnimation first resets the view's transform, then
 * calls createAnimator, applies the stored duration, interpolator and start delay, wraps the
 * optional AnimationListener, targets the view and starts the set. The chainable setters only
 * store values, so they must be called before play or startAnimation to affect that run.
 */
package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseAnimator {

    /**
     * Milliseconds. It is set on the whole AnimatorSet at start, which applies it to every child
     * animation in place of their own durations.
     */
    public long duration = 200;
    public long startDelay;
    public Interpolator interpolator;
    public AnimatorSet animator;
    public AnimationListener listener;

    public BaseAnimator() {
        animator = new AnimatorSet();
    }

    public abstract void createAnimator(View view);

    public void play(View view) {

        startAnimation(view);
    }

    public void startAnimation(final View view) {

        // Resetting first clears rotation, alpha or translation left by an earlier animation, so
        // properties the subclass does not animate start from neutral.
        resetView(view);

        createAnimator(view);

        animator.setDuration(duration);

        if (interpolator != null)
            animator.setInterpolator(interpolator);

        // A delay of zero or below leaves the set's own delay unchanged.
        if (startDelay > 0)
            animator.setStartDelay(startDelay);

        if (listener != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }

        // This runs after createAnimator, so the target reaches the child animations the subclass
        // has just added.
        animator.setTarget(view);

        animator.start();
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public static void resetView(View view) {
        ViewHelper.setAlpha(view, 1f);
        ViewHelper.setScaleX(view, 1f);
        ViewHelper.setScaleY(view, 1f);
        ViewHelper.setTranslationX(view, 0);
        ViewHelper.setTranslationY(view, 0);
        ViewHelper.setRotation(view, 0f);
        ViewHelper.setRotationY(view, 0f);
        ViewHelper.setRotationX(view, 0f);
    }

    public BaseAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public BaseAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public BaseAnimator setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AnimationListener {

        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);

    }
}
