package com.evnetro.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnetro.R;
import com.evnetro.adapters.ContactsAdapter;
import com.evnetro.adapters.holders.ContactViewHolder;
import com.evnetro.controllers.CallbackRequestController;
import com.evnetro.fragments.DialPadFragment;
import com.evnetro.fragments.LucyInfoFragment;
import com.evnetro.helpers.PermissionsHelper;
import com.evnetro.models.Contact;

/**
 * The dial pad over the contacts whose number holds the typed digits. Calls go through its own
 * CallbackRequestController, wired as on the main screen.
 */
public class DialPadActivity extends GooglePlayServicesActivity implements DialPadFragment.OnCallClickListener,
        DialPadFragment.OnNumberChangedListener, LucyInfoFragment.OnUpdateLucyInfoListener,
        ContactViewHolder.OnContactClickListener, DialogInterface.OnClickListener {

    private static final String EXTRA_SHOW_DIAL_PAD = "show_dial_pad";

    private CallbackRequestController callbackRequestController;
    private DialPadFragment dialPadFragment;
    private LucyInfoFragment lucyInfoFragment;
    private ContactsAdapter contactsAdapter;
    private Cursor contactsCursor;
    private View btnDialPad;
    private boolean hideDialPadOnStart;

    /**
     * Opens the screen with the dial pad shown; a plain start opens it on the contact search.
     */
    public static void startWithDialPad(Context context) {
        Intent intent = new Intent(context, DialPadActivity.class);
        intent.putExtra(EXTRA_SHOW_DIAL_PAD, true);
        context.startActivity(intent);
    }

    @Override
    protected void initObjects() {
        super.initObjects();
        callbackRequestController = new CallbackRequestController(this);
        // Released in onDestroy, so SMS send results still arrive while in the background.
        registerReceiver(callbackRequestController, new IntentFilter(CallbackRequestController.INTENT_SMS_SENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_pad);

        dialPadFragment = (DialPadFragment) getSupportFragmentManager().findFragmentById(R.id.frg_dial_pad);
        lucyInfoFragment = (LucyInfoFragment) getSupportFragmentManager().findFragmentById(R.id.frg_lucy_info);

        contactsAdapter = new ContactsAdapter(this, this);
        RecyclerView rccVwContacts = (RecyclerView) findViewById(R.id.rcc_vw_contacts);
        rccVwContacts.setLayoutManager(new LinearLayoutManager(this));
        rccVwContacts.setAdapter(contactsAdapter);

        btnDialPad = findViewById(R.id.btn_dial_pad);
        btnDialPad.setOnClickListener(onClickDialPad);

        hideDialPadOnStart = savedInstanceState == null && !getIntent().getBooleanExtra(EXTRA_SHOW_DIAL_PAD, false);
        btnDialPad.setVisibility(hideDialPadOnStart ? View.VISIBLE : View.INVISIBLE);
        searchContacts("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // DialPadFragment shows itself on every start; the contact search opens without it.
        if (hideDialPadOnStart) {
            hideDialPadOnStart = false;
            dialPadFragment.getView().clearAnimation();
            dialPadFragment.getView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        callbackRequestController.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        callbackRequestController.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        callbackRequestController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(callbackRequestController);
        callbackRequestController.onDestroy();
        callbackRequestController = null;
        if (contactsCursor != null) {
            contactsCursor.close();
        }
    }

    @Override
    public void onCallClick(CharSequence number, String origin, int preferredSim) {
        callbackRequestController.onCallClick(number, origin, preferredSim);
    }

    @Override
    public void onContactClick(Contact contact) {
        callbackRequestController.onCallClick(contact.getNumber(), "ContactSearch",
                CallbackRequestController.INVALID_SIM_SLOT);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callbackRequestController.onClick(dialog, which);
    }

    @Override
    public void onNumberChanged(CharSequence number) {
        searchContacts(number.toString().replaceAll("[^\\d]", ""));
    }

    @Override
    public void onUpdateLucyInfo(String information) {
        lucyInfoFragment.updateInformation(information);
    }

    /**
     * One row per phone number matching the digits (the platform's phone filter), by name; all of
     * them for no digits, none without the contacts permission.
     */
    private void searchContacts(String digits) {
        if (PermissionsHelper.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)) {
            Cursor previous = contactsCursor;
            Uri uri = digits.isEmpty() ? ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    : Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(digits));
            contactsCursor = getContentResolver().query(uri, Contact.PROJECTION, null, null,
                    "display_name COLLATE NOCASE ASC");
            // ContactsAdapter never closes the cursor it is given.
            contactsAdapter.setContactsCursor(contactsCursor);
            if (previous != null) {
                previous.close();
            }
        }
    }

    private final View.OnClickListener onClickDialPad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnDialPad.setVisibility(View.INVISIBLE);
            dialPadFragment.showDialPad();
        }
    };
}
