/*
 * A dial pad button behavior that only forwards the (Context, AttributeSet) constructor to
 * ScaleScrollAwareBehavior; CoordinatorLayout uses that constructor signature for behaviors named
 * in layout XML.
 */
package com.evnetro.widgets.behaviors;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DialPadButtonScrollAwareBehavior extends ScaleScrollAwareBehavior {

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean mIsAnimatingOut = false;

    public DialPadButtonScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
