/*
 * Scales a view's width and height together from 1 to 1.5 times its size, over 200 ms by default.
 */
package app.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ScaleAnimator extends BaseAnimator {

    public ScaleAnimator() {

        this.setDuration(200);
    }

    @Override
    public void createAnimator(View view) {

        animator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", new float[]{1f, 1.5f}),
                ObjectAnimator.ofFloat(view, "scaleY", new float[]{1f, 1.5f}));

    }
}
