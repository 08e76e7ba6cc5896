/*
 * Inflates the invite-friend row into the parent without attaching it, links its invite button to
 * the given listener, and shows the name stored under Preferences.Key.NAME. With no bind method,
 * everything is set once when the holder is built.
 */
package com.evnetro.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.preferences.Preferences;

public class InviteFriendViewHolder extends RecyclerView.ViewHolder {

    public InviteFriendViewHolder(ViewGroup parent, View.OnClickListener onClickInviteFriend) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invite_friend, parent, false));

        itemView.findViewById(R.id.btn_invite).setOnClickListener(onClickInviteFriend);

        TextView txtVwName = (TextView) itemView.findViewById(R.id.txt_vw_name);
        txtVwName.setText(Preferences.getString(Preferences.Key.NAME));
    }
}
