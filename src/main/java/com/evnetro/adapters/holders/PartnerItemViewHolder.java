/*
 * Inflates a partner row and keeps references to its logo, background and message views, and the
 * whole row forwards clicks to the given listener. bind fills those views for each position: a
 * logo drawable, the message text, and a colour filter over the background image taken from a
 * colour resource.
 */
package com.evnetro.adapters.holders;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetro.R;

public class PartnerItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView logoPartner;
    private final ImageView background;
    private final TextView message;

    public PartnerItemViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_partner, parent, false));

        logoPartner = (ImageView) itemView.findViewById(R.id.logoPartner);
        background = (ImageView) itemView.findViewById(R.id.img_vw_ads_background);
        message = (TextView) itemView.findViewById(R.id.message);

        itemView.setOnClickListener(onClickListener);
    }

    public void bind(@DrawableRes int logoResource, String messageString, @ColorRes int resColor) {
        logoPartner.setImageResource(logoResource);
        message.setText(messageString);
        // Resources.getColor resolves the resource id to an ARGB value, and
        // ImageView.setColorFilter with an int tints the image in SRC_ATOP mode.
        background.setColorFilter(itemView.getContext().getResources().getColor(resColor));
    }
}
