/*
 * Counts progress down from 100 to 0 in a few timed steps on a Handler rather than animating
 * continuously. start reports 100 at once and posts a runnable that lowers the percent by one step
 * every duration/steps milliseconds; after the last step it clears the running flag and reports
 * the end.
 */
package com.evnetro.animations;

import android.os.Handler;

public class PowerSaveProgressAnimator extends ProgressAnimator {

    private final int steps;
    private int currentStep = 0;
    private final Handler handler;
    private boolean isRunning = false;

    public PowerSaveProgressAnimator(int steps, ProgressAnimatorListener progressAnimatorListener) {
        super(progressAnimatorListener);

        handler = new Handler();

        // Steps outside 1..10 fall back to 5, which also keeps duration / steps from dividing by
        // zero.
        if (steps <= 0 || steps > 10) {
            this.steps = 5;
        } else {
            this.steps = steps;
        }
    }

    @Override
    public void setDuration(int duration) {
        // Changes are ignored while running, so the tick interval of a countdown stays fixed.
        if (!isRunning) {
            super.setDuration(duration);
        }
    }

    @Override
    public void start() {
        if (!isRunning) {
            isRunning = true;
            // A new countdown starts from the first step, also after an earlier one ended.
            currentStep = 0;
            handler.postDelayed(runnable, duration / steps);

            if (progressAnimatorListener != null) {
                progressAnimatorListener.onAnimationUpdate(100);
            }
        }
    }

    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (currentStep < steps) {
                currentStep++;
                if (progressAnimatorListener != null) {
                    // Integer math: with 3 steps this reports 67, 34 and 0, and the last step
                    // always yields 0.
                    progressAnimatorListener.onAnimationUpdate(100 - ((currentStep * 100) / steps));
                }

                if (currentStep == steps) {
                    isRunning = false;
                    if (progressAnimatorListener != null) {
                        progressAnimatorListener.onAnimationEnd();
                    }
                } else {
                    handler.postDelayed(runnable, duration / steps);
                }
            }
        }
    };

}
