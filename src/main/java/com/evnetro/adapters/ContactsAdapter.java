/*
 * Shows contacts from a database Cursor in a RecyclerView, with each ContactViewHolder bound to
 * the cursor by position. The cursor arrives later through setContactsCursor, and a missing or
 * closed cursor makes the list empty instead of failing.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnetro.R;
import com.evnetro.adapters.holders.ContactViewHolder;
import com.evnetro.network.PhoneNumberService;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    private final PhoneNumberService phoneNumberService;

    private final ContactViewHolder.OnContactClickListener onContactClickListener;

    private Cursor cursor = null;

    public ContactsAdapter(Context context, ContactViewHolder.OnContactClickListener onContactClickListener) {
        this.onContactClickListener = onContactClickListener;
        this.phoneNumberService = new PhoneNumberService(context);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        // Every holder shares the one PhoneNumberService and click listener.
        return new ContactViewHolder(view, phoneNumberService, onContactClickListener);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        if (isValidCursor()) {
            holder.bind(cursor, position);
        }
    }

    @Override
    public int getItemCount() {
        return isValidCursor() ? cursor.getCount() : 0;
    }

    /**
     * Replaces the cursor and redraws the list; the previous cursor is not closed here.
     */
    public void setContactsCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    private boolean isValidCursor() {
        // The null check covers the time before any cursor is set, and the closed check covers a
        // cursor that was closed elsewhere.
        return cursor != null && !cursor.isClosed();
    }

}
