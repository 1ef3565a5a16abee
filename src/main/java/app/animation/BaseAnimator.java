package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import b.i.a.d_2;

/**
 * Base for one-shot view animations. Subclasses add their animations in createAnimator, and
 * callers set timing through the chained setters.
 */
public abstract class BaseAnimator {

    public long duration = 200;
    public long startDelay;
    public Interpolator interpolator;
    public d_2 animator;
    public AnimationListener listener;

    public BaseAnimator() {
        animator = new d_2();
    }

    public abstract void createAnimator(View view);

    public void play(View view) {

        startAnimation(view);
    }

    /**
     * Order matters. The view is reset first so each play starts from the same values. Then the
     * subclass adds its animations, timing and listener are applied, and target and start come
     * last.
     */
    public void startAnimation(final View view) {

        resetView(view);

        createAnimator(view);

        animator.a(duration);

        // Interpolator and start delay are only passed when set. Duration, 200 by default, is
        // always passed.
        if (interpolator != null)
            animator.a(interpolator);

        if (startDelay > 0)
            animator.b(startDelay);

        // The callbacks read the listener field at the moment they fire, so it must stay non-null
        // while the animation runs.
        if (listener != null) {
            animator.a(new b.i.a.a.a_2() {
                @Override
                public void a(b.i.a.a animation) {
                    listener.onAnimationStart(animation);
                }

                @Override
                public void b(b.i.a.a animation) {
                    listener.onAnimationEnd(animation);
                }

                @Override
                public void c(b.i.a.a animation) {
                    listener.onAnimationCancel(animation);
                }

                @Override
                public void d(b.i.a.a animation) {
                    listener.onAnimationRepeat(animation);
                }
            });
        }

        animator.a(view);

        animator.n();
    }

    public BaseAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Puts the view back to fixed values, three set to 1 and the rest to 0, so a new run never
     * begins from the previous run's end state.
     */
    public static void resetView(View view) {
        b.i.c.a.a(view, 1f);
        b.i.c.a.g(view, 1f);
        b.i.c.a.h(view, 1f);
        b.i.c.a.i(view, 0);
        b.i.c.a.j(view, 0);
        b.i.c.a.d(view, 0f);
        b.i.c.a.f(view, 0f);
        b.i.c.a.e(view, 0f);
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

        void onAnimationStart(b.i.a.a animation);

        void onAnimationEnd(b.i.a.a animation);

        void onAnimationCancel(b.i.a.a animation);

        void onAnimationRepeat(b.i.a.a animation);

    }
}
