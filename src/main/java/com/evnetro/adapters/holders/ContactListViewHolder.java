/*
 * List row for a contact read from a cursor, handing display and the expandable actions to a
 * ContactViewHolderImpl. The constructor wires Call and Details actions, and a collect-call action
 * only when the phone number formatter allows it. Each click reads the contact currently bound in
 * the impl, so the listeners need no rewiring when the row is recycled.
 */
package com.evnetro.adapters.holders;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.evnetro.R;
import com.evnetro.helpers.numbers.PhoneNumberFormatter;
import com.evnetro.models.Contact;
import com.evnetro.network.PhoneNumberService;

public class ContactListViewHolder extends ListViewHolder {

    private final OnContactClickListener onContactClickCall;
    private final OnContactClickListener onContactClickCollectCall;
    private final ContactViewHolderImpl contactViewHolderImpl;
    private final View.OnClickListener onClickCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null callback makes the Call action do nothing.
            if (onContactClickCall != null) {
                onContactClickCall.onContactClick(contactViewHolderImpl.getContact());
            }
        }
    };
    private final View.OnClickListener onClickDetails = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Contact contact = contactViewHolderImpl.getContact();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds the system lookup URI from the contact's id and lookup key, so ACTION_VIEW
            // opens that contact's card.
            Uri uri = ContactsContract.Contacts.getLookupUri(contact.getId(), contact.getLookupKey());
            intent.setData(uri);
            itemView.getContext().startActivity(intent);
        }
    };

    private final View.OnClickListener onClickCollectCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onContactClickCollectCall != null) {
                onContactClickCollectCall.onContactClick(contactViewHolderImpl.getContact());
            }
        }
    };

    public ContactListViewHolder(View itemView, PhoneNumberService phoneNumberService,
                                 OnContactClickListener onContactClickCall,
                                 OnContactClickListener onContactClickCollectCall) {
        super(itemView);

        this.onContactClickCall = onContactClickCall;
        this.onContactClickCollectCall = onContactClickCollectCall;
        contactViewHolderImpl = new ContactViewHolderImpl(itemView, phoneNumberService);
        contactViewHolderImpl.configFirstAction(R.string.call, onClickCall);
        contactViewHolderImpl.configSecondAction(R.string.details, onClickDetails);

        // Checked once per holder when it is built; a later change in the formatter does not reach
        // holders that already exist.
        if (PhoneNumberFormatter.getInstance().canAddCollect()) {
            contactViewHolderImpl.configThirdAction(R.string.call_collected, onClickCollectCall);
        }
    }

    /**
     * Builds a new Contact from the cursor's current row, so the caller must position the cursor
     * before binding.
     */
    public void bind(Cursor cursor) {
        contactViewHolderImpl.bind(new Contact(cursor));
    }

    public interface OnContactClickListener {
        void onContactClick(Contact contact);
    }
}
