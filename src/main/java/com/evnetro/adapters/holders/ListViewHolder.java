package com.evnetro.adapters.holders;

import android.view.View;

/**
 * Holder for a ListView row. It keeps itself as its view's tag, so an adapter reads it back from
 * a recycled view.
 */
public class ListViewHolder {

    protected final View itemView;

    public ListViewHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    public View getItemView() {
        return itemView;
    }
}
