/*
 * Inflates an advertising-style row and fills it with a default play icon, title and message from
 * string resources. Only the install button forwards clicks. bind replaces the title, message and
 * icon, so the values set in the constructor show only until the first bind.
 */
package com.evnetro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetro.R;

public class VideoWallViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imgVwIcon;
    private final TextView txtVwTitle, txtVwMessage;

    public VideoWallViewHolder(ViewGroup parent, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_appnext_app_wall, parent, false));

        imgVwIcon = (ImageView) itemView.findViewById(R.id.img_vw_ads_icon);
        imgVwIcon.setImageResource(R.drawable.ic_video_install_play);

        txtVwTitle = (TextView) itemView.findViewById(R.id.txt_vw_ads_title);
        txtVwTitle.setText(R.string.title_see_a_video_to_win_minutes);

        txtVwMessage = (TextView) itemView.findViewById(R.id.txt_vw_ads_message);
        txtVwMessage.setText(R.string.message_see_a_video_to_win_minutes);

        // Unlike the partner row, only the install button responds to taps, not the whole row.
        itemView.findViewById(R.id.btn_install).setOnClickListener(onClickListener);
    }

    /**
     * resourceId is passed to setImageResource, so it must be a drawable resource id.
     */
    public void bind(String title, String message, int resourceId) {
        txtVwTitle.setText(title);
        txtVwMessage.setText(message);
        imgVwIcon.setImageResource(resourceId);
    }
}
