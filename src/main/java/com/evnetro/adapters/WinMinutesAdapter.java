/*
 * Shows a list of ways to earn minutes, one row per entry in availableHeaders, where each entry is
 * also the row's view type. The invite row is added in the constructor and is always first. The
 * setShow methods add or remove the survey and partner rows in the order they are switched on,
 * then redraw the whole list. onCreateViewHolder maps each type to a holder and click listener,
 * and onBindViewHolder supplies each partner row's logo, message and colour.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evnetro.R;
import com.evnetro.adapters.holders.InviteFriendViewHolder;
import com.evnetro.adapters.holders.PartnerItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WinMinutesAdapter extends RecyclerView.Adapter {

    /**
     * These negative values are both view types and the entries of availableHeaders; they differ
     * from the default type 0 that getItemViewType falls back to.
     */
    public static final int ITEM_TYPE_SURVEY = -1;
    public static final int ITEM_TYPE_INVITE = -2;
    public static final int ITEM_TYPE_TAPJOY = -3;
    public static final int ITEM_TYPE_FYBER = -4;
    public static final int ITEM_TYPE_SUPERSONIC = -5;

    private final View.OnClickListener onClickInviteFriend;
    private final View.OnClickListener onClickStartSurvey;
    private final View.OnClickListener onClickTapjoy;
    private final View.OnClickListener onClickFyber;
    private final View.OnClickListener onClickSupersonic;
    /**
     * Ordered row types: position i shows the type at index i, and toggleItemType keeps each type
     * at most once.
     */
    private final List<Integer> availableHeaders;

    public WinMinutesAdapter(View.OnClickListener onClickInviteFriend,
                             View.OnClickListener onClickStartSurvey,
                             View.OnClickListener onClickTapjoy,
                             View.OnClickListener onClickFyber,
                             View.OnClickListener onClickSupersonic) {

        this.onClickInviteFriend = onClickInviteFriend;
        this.onClickStartSurvey = onClickStartSurvey;
        this.onClickTapjoy = onClickTapjoy;
        this.onClickFyber = onClickFyber;
        this.onClickSupersonic = onClickSupersonic;
        this.availableHeaders = new ArrayList<>();
        this.availableHeaders.add(ITEM_TYPE_INVITE);
    }

    @Override
    public int getItemViewType(int position) {
        // Since getItemCount equals the list size, the fallback is not reached for any position
        // the list asks about.
        return position < availableHeaders.size() ? availableHeaders.get(position)
                : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Survey and partner rows share PartnerItemViewHolder and differ here only in their
        // listener; their content is set in onBindViewHolder.
        switch (viewType) {
            case ITEM_TYPE_INVITE:
                viewHolder = new InviteFriendViewHolder(parent, onClickInviteFriend);
                break;
            case ITEM_TYPE_SURVEY:
                viewHolder = new PartnerItemViewHolder(parent, onClickStartSurvey);
                break;
            case ITEM_TYPE_TAPJOY:
                viewHolder = new PartnerItemViewHolder(parent, onClickTapjoy);
                break;
            case ITEM_TYPE_FYBER:
                viewHolder = new PartnerItemViewHolder(parent, onClickFyber);
                break;
            case ITEM_TYPE_SUPERSONIC:
                viewHolder = new PartnerItemViewHolder(parent, onClickSupersonic);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // The invite row has no case here: its holder gets no per-position data.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_SURVEY:
                ((PartnerItemViewHolder) holder).bind(R.drawable.logo_pollfish,
                        context.getString(R.string.title_minutes_earn_survey),
                        R.color.blue);
                break;
            case ITEM_TYPE_TAPJOY:
                ((PartnerItemViewHolder) holder).bind(R.drawable.tapjoy_logo,
                        context.getString(R.string.partner_message, "Tapjoy"),
                        R.color.red);
                break;
            case ITEM_TYPE_FYBER:
                ((PartnerItemViewHolder) holder).bind(R.drawable.fyber_logo,
                        context.getString(R.string.partner_message, "Fyber"),
                        R.color.light_blue);
                break;
            case ITEM_TYPE_SUPERSONIC:
                ((PartnerItemViewHolder) holder).bind(R.drawable.supersonic_logo,
                        context.getString(R.string.partner_message, "Supersonic"),
                        R.color.light_gray);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return availableHeaders.size();
    }

    public void setShowSurvey(boolean show) {
        toggleItemType(show, ITEM_TYPE_SURVEY);
    }

    public void setShowTapjoy(boolean show) {
        toggleItemType(show, ITEM_TYPE_TAPJOY);
    }

    public void setShowFyber(boolean show) {
        toggleItemType(show, ITEM_TYPE_FYBER);
    }

    public void setShowSupersonic(boolean show) {
        toggleItemType(show, ITEM_TYPE_SUPERSONIC);
    }

    /**
     * itemType is an Integer so that remove takes the remove-by-value overload; with an int,
     * remove(-3) would be read as an index and throw.
     */
    private void toggleItemType(boolean show, Integer itemType) {
        // Showing a type that is already listed changes nothing but still redraws.
        if (show && !availableHeaders.contains(itemType)) {
            availableHeaders.add(itemType);
        } else if (!show) {
            availableHeaders.remove(itemType);
        }

        // The whole list is redrawn because inserting or removing a type shifts the positions of
        // every row after it.
        notifyDataSetChanged();
    }

}
