/*
 * Reacts to nested vertical scrolls. Downward scrolling consumed by the content shrinks and fades
 * the view out; upward scrolling grows it back. isAnimatingOut stops repeated scroll events from
 * restarting the hide, and visibility tells which state the view is in.
 */
package com.evnetro.widgets.behaviors;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Scales its view out while the content scrolls down and back in when it scrolls up. The view is
 * left INVISIBLE, not GONE, because CoordinatorLayout skips GONE views when it passes scrolls on.
 */
public class ScaleScrollAwareBehavior extends CoordinatorLayout.Behavior<View> {

    protected static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True from the start of the hide animation until it ends or is cancelled.
     */
    protected boolean isAnimatingOut = false;

    public ScaleScrollAwareBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical scrolls are accepted, so horizontal ones never reach onNestedScroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // A positive consumed dy means scrolling down. During a hide the view is still VISIBLE, so
        // the flag is what stops a second animateOut. A show only starts once the hide has ended
        // and set INVISIBLE.
        if (dyConsumed > 0 && !isAnimatingOut && child.getVisibility() == View.VISIBLE) {
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            animateIn(child);
        }
    }

    protected void animateOut(View view) {
        ViewCompat.animate(view).scaleX(0f).scaleY(0f).alpha(0f).setInterpolator(INTERPOLATOR)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        isAnimatingOut = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        isAnimatingOut = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        isAnimatingOut = false;
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    protected void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        // setListener(null) drops the listener set by animateOut, so its end callback cannot turn
        // the view INVISIBLE again.
        ViewCompat.animate(view).scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(INTERPOLATOR)
                .setListener(null).start();
    }
}
