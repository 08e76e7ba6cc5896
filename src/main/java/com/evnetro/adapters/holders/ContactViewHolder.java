/*
 * Binds one row of a Cursor-backed contact list, passing drawing and the operator lookup to a
 * ContactViewHolderImpl created with showNumber set to true. A tap on the row hands the bound
 * contact to the optional OnContactClickListener. A tap on the photo switcher opens the system
 * contact screen through a lookup URI. bind compares each row with the row before it in the
 * cursor, so consecutive rows with the same lookup key show the name and photo only on the first
 * of them.
 */
package com.evnetro.adapters.holders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnetro.models.Contact;
import com.evnetro.network.PhoneNumberService;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    private final ContactViewHolderImpl contactViewHolderImpl;
    private final OnContactClickListener onContactClickListener;

    /**
     * A null listener makes row taps do nothing.
     */
    private final View.OnClickListener onClickCall = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onContactClickListener != null) {
                onContactClickListener.onContactClick(contactViewHolderImpl.getContact());
            }
        }
    };

    private final View.OnClickListener onClickDetails = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Contact contact = contactViewHolderImpl.getContact();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URI is built from both the row id and the lookup key of the contact the holder
            // currently shows.
            Uri uri = ContactsContract.Contacts.getLookupUri(contact.getId(), contact.getLookupKey());

            intent.setData(uri);
            itemView.getContext().startActivity(intent);
        }
    };

    public ContactViewHolder(View itemView,
                             PhoneNumberService phoneNumberService,
                             OnContactClickListener onContactClickListener) {
        super(itemView);

        this.onContactClickListener = onContactClickListener;
        this.contactViewHolderImpl = new ContactViewHolderImpl(
                itemView, phoneNumberService, true);

        // The switcher has its own listener, so a tap on the photo opens details and does not
        // reach the row's listener.
        contactViewHolderImpl.getImageSwitcher().setOnClickListener(onClickDetails);
        itemView.setOnClickListener(onClickCall);
    }

    public void bind(Cursor cursor, int position) {
        // Visibility is reset first because holders are recycled, and a holder last used for a
        // repeated row would otherwise keep its name and photo hidden.
        contactViewHolderImpl.setTextVisibility(true);
        contactViewHolderImpl.getImageSwitcher().setVisibility(View.VISIBLE);

        // Row 0 has no previous row to compare with, so it always shows name and photo.
        if (position == 0) {
            cursor.moveToFirst();
            contactViewHolderImpl.bind(new Contact(cursor));
        } else {
            // Each Contact is built from the cursor's current row, so the order matters: for
            // position 3, row 2 is read first, then the cursor moves to row 3 for the contact that
            // is bound.
            cursor.moveToPosition(position - 1);
            Contact lastContact = new Contact(cursor);

            cursor.moveToPosition(position);
            Contact contactToBind = new Contact(cursor);

            contactViewHolderImpl.bind(contactToBind);

            // Further numbers of the same contact hide the name and photo
            if (lastContact.getLookupKey().equals(contactToBind.getLookupKey())) {
                contactViewHolderImpl.setTextVisibility(false);
                contactViewHolderImpl.getImageSwitcher().setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnContactClickListener {

        void onContactClick(Contact contact);
    }
}
