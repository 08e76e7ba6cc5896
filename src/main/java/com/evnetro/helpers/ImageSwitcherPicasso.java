/*
 * Receives Picasso's load callbacks and puts the loaded bitmap into an ImageSwitcher, which
 * switches to it. Failure and placeholder callbacks do nothing, so the switcher keeps showing its
 * current image.
 */
package com.evnetro.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that shows the loaded picture in an ImageSwitcher.
 */
public class ImageSwitcherPicasso implements Target {

    private final Context context;
    private final ImageSwitcher imageSwitcher;

    public ImageSwitcherPicasso(Context context, ImageSwitcher imageSwitcher) {
        this.context = context;
        this.imageSwitcher = imageSwitcher;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Creating the drawable with resources makes it use the display's density.
        imageSwitcher.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
