/*
 * Shows one call-log entry through an ActionsViewHolder whose first action is call back. bind
 * builds a description from the call's description plus the elapsed time and formats the
 * destination number in national form. It then uses the contact layout or the plain-number layout,
 * depending on whether a matching Contact was passed. The bound object is stored as the item
 * view's tag, and the details action opens the system contact screen only when that tag is a
 * Contact.
 */
package com.evnetro.adapters.holders;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.evnetro.R;
import com.evnetro.helpers.DateFormatter;
import com.evnetro.helpers.PhoneNumber;
import com.evnetro.models.CallRegister;
import com.evnetro.models.Contact;

public class RecentViewHolder extends RecyclerView.ViewHolder {

    private final ActionsViewHolder actionsViewHolder;
    private final View.OnClickListener onClickItem;

    /**
     * Passes itemView rather than the tapped button, so the listener can read the row's tag to
     * learn what was bound.
     */
    private final View.OnClickListener onClickCallBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onClickItem != null) {
                onClickItem.onClick(itemView);
            }
        }
    };
    private final View.OnClickListener onClickDetails = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = itemView.getTag();

            // The tag is a Contact only after the contact branch of bind, so for a plain number
            // this listener does nothing.
            if (tag != null && tag instanceof Contact) {
                Contact contact = (Contact) tag;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = ContactsContract.Contacts.getLookupUri(contact.getId(), contact.getLookupKey());

                intent.setData(uri);
                itemView.getContext().startActivity(intent);
            }
        }
    };

    public RecentViewHolder(View itemView, View.OnClickListener onClickCall) {
        super(itemView);

        onClickItem = onClickCall;
        actionsViewHolder = new ActionsViewHolder(itemView);
        actionsViewHolder.setImageBackgroundResource(R.drawable.shape_circle);
        actionsViewHolder.configFirstAction(R.string.call_back, onClickCallBack);
    }

    public void bind(int position, CallRegister callRegister, @Nullable Contact contact) {
        String description;
        String text = callRegister.getDest();

        description = callRegister.getDescription();

        // If the elapsed time cannot be computed, the description stays as it is; otherwise, for
        // example, "Outgoing" and "5 min" become "Outgoing, 5 min".
        try {
            String timeElapsed = DateFormatter.getTimeElapsed(
                    callRegister.getStartDateTime(), itemView.getContext().getString(R.string.a_few_moments));

            description = description + ", " + timeElapsed;
        } catch (Exception ignore) {
        }

        // The default region for parsing comes from PhoneNumber.getCountryCode(text); if parsing
        // or formatting throws, text keeps the raw destination.
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber;

            phoneNumber = phoneUtil.parse(text, PhoneNumber.getCountryCode(text));
            text = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (Exception ignore) {
        }

        if (contact != null) {
            bind(contact, text, description);
        } else {
            bind(callRegister, text, description);
        }
    }

    /**
     * Name and photo come from the contact itself, the second action opens the contact's details,
     * and a zero margin lets the photo fill its frame.
     */
    private void bind(Contact contact, String text, String description) {
        itemView.setTag(contact);
        actionsViewHolder.bind(contact);


        actionsViewHolder.setDescription(description);
        actionsViewHolder.configSecondAction(R.string.details, onClickDetails);

        setPhotoMargins(actionsViewHolder.getPhotoImageView(), 0);
    }

    /**
     * Without a contact the number is shown as text, the action area is hidden, the second action
     * is cleared, and a generic person icon sits inside 15 px margins.
     */
    private void bind(CallRegister callRegister, String text, String description) {
        itemView.setTag(callRegister);
        actionsViewHolder.setText(text);
        actionsViewHolder.setActionVisibility(false);
        actionsViewHolder.setDescription(description);
        actionsViewHolder.configSecondAction(null, null);
        actionsViewHolder.setImageResource(R.drawable.ic_person_white_24dp);

        setPhotoMargins(actionsViewHolder.getPhotoImageView(), 15);
    }

    /**
     * The cast requires the photo's parent to be a FrameLayout, otherwise it throws
     * ClassCastException; margins are raw pixels, not dp, and are the same on all four sides.
     */
    private void setPhotoMargins(ImageView imageView, int pixels) {
        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) imageView.getLayoutParams());

        params.setMargins(pixels, pixels, pixels, pixels);
        imageView.setLayoutParams(params);
    }
}
