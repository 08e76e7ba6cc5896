/*
 * Base for progress animators: it stores a duration, 600 by default and used in milliseconds by
 * the power-save subclass, and a listener fixed at construction that subclasses notify with
 * percents and an end.
 */
package com.evnetro.animations;

public abstract class ProgressAnimator {

    protected int duration = 600;

    protected final ProgressAnimatorListener progressAnimatorListener;

    public ProgressAnimator(ProgressAnimatorListener progressAnimatorListener) {
        this.progressAnimatorListener = progressAnimatorListener;
    }

    public abstract void start();

    public abstract void stop();

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public abstract boolean isRunning();

    public interface ProgressAnimatorListener {

        void onAnimationUpdate(float percent);

        void onAnimationEnd();
    }

}
