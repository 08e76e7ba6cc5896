/*
 * Cursor-backed ListView adapter for contacts that also drives fast-scroll sections with an
 * AlphabetIndexer over the same cursor. CursorAdapter decides when to create and bind rows.
 * newView builds a ContactListViewHolder with both call listeners, and bindView finds that holder
 * again on the view's tag. changeCursor keeps the indexer on whichever cursor the adapter
 * currently shows.
 */
package com.evnetro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.evnetro.R;
import com.evnetro.adapters.holders.ContactListViewHolder;
import com.evnetro.network.PhoneNumberService;

public class ContactsListAdapter extends CursorAdapter implements SectionIndexer {

    private final PhoneNumberService phoneNumberService;
    private final AlphabetIndexer alphabetIndexer;

    private final ContactListViewHolder.OnContactClickListener onContactClickCall;
    private final ContactListViewHolder.OnContactClickListener onContactClickCollectCall;

    public ContactsListAdapter(
            Context context, Cursor c, boolean autoRequery,
            ContactListViewHolder.OnContactClickListener onContactClickCall,
            ContactListViewHolder.OnContactClickListener onContactClickCollectCall) {
        super(context, c, autoRequery);
        this.onContactClickCall = onContactClickCall;
        this.onContactClickCollectCall = onContactClickCollectCall;
        this.phoneNumberService = new PhoneNumberService(context);
        // Sections come from column 3 of the cursor, and each character of this string is one
        // section: section 0 is the space, section 1 is A, and section 26 is Z.
        this.alphabetIndexer = new AlphabetIndexer(c, 3, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * Same as the constructor above, but passes CursorAdapter flags instead of the auto-requery
     * switch.
     */
    public ContactsListAdapter(
            Context context, Cursor c, int flags,
            ContactListViewHolder.OnContactClickListener onContactClickCall,
            ContactListViewHolder.OnContactClickListener onContactClickCollectCall) {
        super(context, c, flags);
        this.onContactClickCall = onContactClickCall;
        this.onContactClickCollectCall = onContactClickCollectCall;
        this.phoneNumberService = new PhoneNumberService(context);
        this.alphabetIndexer = new AlphabetIndexer(c, 3, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // The indexer is pointed at the new cursor and its cached positions are dropped, so
        // section lookups match the new rows.
        alphabetIndexer.setCursor(cursor);
        alphabetIndexer.onChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ContactListViewHolder contactListViewHolder = new ContactListViewHolder(LayoutInflater
                .from(context).inflate(R.layout.item_contact_with_options, parent, false),
                phoneNumberService, onContactClickCall, onContactClickCollectCall);
        return contactListViewHolder.getItemView();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on ContactListViewHolder having stored itself as the tag of the view that newView
        // returned.
        ContactListViewHolder contactListViewHolder = (ContactListViewHolder) view.getTag();
        contactListViewHolder.bind(cursor);
    }

    @Override
    public Object[] getSections() {
        // With no cursor, fast scroll gets no sections and position 0, so the indexer is never
        // asked about rows that are not there.
        return getCursor() == null ? new Object[0] : alphabetIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return getCursor() == null ? 0 : alphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return getCursor() == null ? 0 : alphabetIndexer.getSectionForPosition(position);
    }

}
