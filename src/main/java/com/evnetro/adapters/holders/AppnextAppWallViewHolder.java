/*
 * Row holder for an app-wall entry with an icon, title, message and install button, inflated from
 * one of two layouts chosen by flat. It is filled either from an Appnext ad, where install taps go
 * to OnClickInstallListener with that ad, or from fixed resources with a click listener of its
 * own.
 */
package com.evnetro.adapters.holders;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.evnetro.R;
import com.squareup.picasso.Picasso;

public class AppnextAppWallViewHolder extends RecyclerView.ViewHolder {

    private AppnextAd appnextAd;
    private final OnClickInstallListener onClickInstallListener;
    /**
     * Reads appnextAd at click time, so it reports the ad bound last, or null if no ad has been
     * bound yet.
     */
    private final View.OnClickListener onClickInstall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickInstallListener != null) {
                onClickInstallListener.onClickInstall(appnextAd);
            }
        }
    };
    private final ImageView imgVwIcon;
    private final TextView txtVwTitle;
    private final TextView txtVwMessage;
    private final View installButton;

    public AppnextAppWallViewHolder(ViewGroup parent, OnClickInstallListener installListener,
                                    boolean flat) {
        // getLayout must be static because it runs inside the super(...) argument, where instance
        // methods cannot yet be called.
        super(LayoutInflater.from(parent.getContext())
                .inflate(getLayout(flat), parent, false));

        onClickInstallListener = installListener;
        imgVwIcon = (ImageView) itemView.findViewById(R.id.img_vw_ads_icon);
        txtVwTitle = (TextView) itemView.findViewById(R.id.txt_vw_ads_title);
        txtVwMessage = (TextView) itemView.findViewById(R.id.txt_vw_ads_message);
        installButton = itemView.findViewById(R.id.btn_install);
        installButton.setOnClickListener(onClickInstall);
    }

    private static int getLayout(boolean flat) {
        return flat ? R.layout.item_app_content : R.layout.item_appnext_app_wall;
    }

    public void bind(@StringRes int titleRes, @StringRes int messageRes, @DrawableRes int iconRes,
                     View.OnClickListener onClickAction) {
        txtVwTitle.setText(titleRes);
        txtVwMessage.setText(messageRes);
        imgVwIcon.setImageResource(iconRes);
        // This replaces the install handler set in the constructor; bind(AppnextAd) does not
        // restore it.
        installButton.setOnClickListener(onClickAction);
    }

    public void bind(AppnextAd appnextAd) {
        this.appnextAd = appnextAd;
        txtVwTitle.setText(appnextAd.getAdTitle());
        txtVwMessage.setText(appnextAd.getAdDescription());
        // Picasso loads the icon asynchronously from the ad's image URL.
        Picasso.with(itemView.getContext()).load(appnextAd.getImageURL()).into(imgVwIcon);
    }

    public interface OnClickInstallListener {
        void onClickInstall(AppnextAd appnextAd);
    }
}
