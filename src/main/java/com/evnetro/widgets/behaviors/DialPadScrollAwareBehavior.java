/*
 * A dial pad behavior built on SlideScrollAwareBehavior whose animateIn override has an empty
 * body, so calls to it do nothing here instead of running the parent's version; everything else is
 * inherited.
 */
package com.evnetro.widgets.behaviors;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class DialPadScrollAwareBehavior extends SlideScrollAwareBehavior {

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean mIsAnimatingOut = false;

    public DialPadScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void animateIn(View view) {
    }

}
