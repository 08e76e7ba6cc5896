package com.evnetro.widgets.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides its view down out of sight while the content scrolls down, and back up when it scrolls
 * up; the scrolls are followed as in ScaleScrollAwareBehavior. The slides are view animations, so
 * the view's own position is never changed.
 */
public class SlideScrollAwareBehavior extends ScaleScrollAwareBehavior {

    private static final long DURATION = 300L;

    public SlideScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void animateOut(final View view) {
        isAnimatingOut = true;
        Animation animation = slide(0f, 1f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimatingOut = false;
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    protected void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slide(1f, 0f));
    }

    private static Animation slide(float fromYDelta, float toYDelta) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(DURATION);
        animation.setInterpolator(INTERPOLATOR);
        return animation;
    }
}
