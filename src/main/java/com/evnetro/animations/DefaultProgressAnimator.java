/*
 * Counts a value down from 100 to 0 in a straight line and hands each frame's value to the
 * listener. Calling start while it is running does nothing. The stop method cancels the animator
 * and sets a flag, so the end callback that cancelling triggers is not passed on.
 */
package com.evnetro.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Counts down from 100 to 0 over the duration on every frame, with a ValueAnimator. Stopping it
 * does not report the end.
 */
public class DefaultProgressAnimator extends ProgressAnimator {

    private ValueAnimator valueAnimator;
    /**
     * Set before the cancel, so that the onAnimationEnd the cancel fires skips the listener; each
     * start resets it.
     */
    private boolean stopped;

    public DefaultProgressAnimator(ProgressAnimatorListener progressAnimatorListener) {
        super(progressAnimatorListener);
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        stopped = false;
        // With a linear interpolator and a duration of 2000 ms, the value is about 50 at 1000 ms
        // and reaches 0 at 2000 ms.
        valueAnimator = ValueAnimator.ofFloat(100f, 0f);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (progressAnimatorListener != null) {
                    progressAnimatorListener.onAnimationUpdate((float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator calls onAnimationEnd after a cancel as well, so without this check
                // a stop would look like a natural end.
                if (!stopped && progressAnimatorListener != null) {
                    progressAnimatorListener.onAnimationEnd();
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    public void stop() {
        if (isRunning()) {
            stopped = true;
            valueAnimator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return valueAnimator != null && valueAnimator.isRunning();
    }
}
