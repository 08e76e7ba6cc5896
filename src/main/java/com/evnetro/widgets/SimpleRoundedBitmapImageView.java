/*
 * Clips the ImageView's normal drawing to a circle centred in the view with a radius of half the
 * shorter side. For example, a 200 by 120 view gets radius 60 centred at (100, 60).
 */
package com.evnetro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * ImageView that draws its picture inside the circle that fits its bounds.
 */
public class SimpleRoundedBitmapImageView extends ImageView {

    private final Path circle = new Path();

    public SimpleRoundedBitmapImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw so size changes are picked up. The save and restoreToCount pair
        // keeps the clip from affecting later drawing.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);

        int saveCount = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
