/*
 * Converts density-independent pixels to pixels with the context's display metrics.
 */
package com.evnetro.helpers;

import android.content.Context;
import android.util.TypedValue;

public class UnitConverter {

    private final Context context;

    public UnitConverter(Context context) {
        this.context = context;
    }

    public float convertDpToPx(float dp) {
        // At density 2.0, 16 dp gives 32.0 px, unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
