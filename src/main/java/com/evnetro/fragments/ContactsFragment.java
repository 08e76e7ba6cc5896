/*
 * Shows the device's phone contacts in a fast-scrolling list, with an AppNext ad adapter wrapped
 * around the contacts adapter, and turns a tap into a normal call or a collect call through the
 * host activity. The contacts adapter is built in onAttach and the wrapping adapter in
 * onViewCreated. Loading starts in onStart once the host reports contact permission, or later from
 * permissionGranted. Each loaded cursor passes through an AdjustContactListTask before the
 * contacts adapter receives it.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.quabenix.support.view.BaseFragment;

import com.appnext.appnextsdk.API.AppnextAd;
import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.adapters.AppNextAdapter;
import com.evnetro.adapters.ContactsListAdapter;
import com.evnetro.adapters.holders.ContactListViewHolder;
import com.evnetro.controllers.AdsManager;
import com.evnetro.controllers.CallbackRequestController;
import com.evnetro.fragments.dialogs.RewardedVideoDialog;
import com.evnetro.helpers.PermissionsHelper;
import com.evnetro.helpers.numbers.PhoneNumberFormatter;
import com.evnetro.interfaces.ContactsPermissionRequest;
import com.evnetro.interfaces.PermissionRequestHandler;
import com.evnetro.interfaces.SubscriptionCheckable;
import com.evnetro.models.Contact;
import com.evnetro.tasks.AdjustContactListTask;

/**
 * loadContacts and the cursor callbacks call methods on appNextAdapter, so they rely on
 * onViewCreated having already run.
 */
public class ContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        PermissionRequestHandler, SubscriptionCheckable {

  /**
   * Bundle key for the value given to newInstance, which loadContacts reuses as the loader id.
   */
  private static final String ARG_POSITION = "position";
  private AdsManager adsManager;
  private ContactsListAdapter contactsListAdapter;
  private AppNextAdapter appNextAdapter;
  private AdjustContactListTask adjustContactListTask;

  /**
   * The cast cannot fail because onAttach rejects any context that is not a
   * DialPadFragment.OnCallClickListener.
   */
  private final ContactListViewHolder.OnContactClickListener onContactClickCall = new ContactListViewHolder.OnContactClickListener() {
    @Override
    public void onContactClick(Contact contact) {
      ((DialPadFragment.OnCallClickListener) getContext()).onCallClick(contact.getNumber(),
              "ContactList", CallbackRequestController.INVALID_SIM_SLOT);
    }
  };

  /**
   * The contact's number is rewritten by PhoneNumberFormatter.collectedNumber before MainActivity
   * dials it, and onAttach guarantees the MainActivity cast.
   */
  private final ContactListViewHolder.OnContactClickListener onContactClickCollectCall = new ContactListViewHolder.OnContactClickListener() {
    @Override
    public void onContactClick(Contact contact) {
      ((MainActivity) getContext()).nativeCall(
              PhoneNumberFormatter.getInstance().collectedNumber(contact.getNumber()));
    }
  };

  /**
   * changeCursor swaps the adjusted cursor into the inner adapter, but the ListView observes
   * appNextAdapter, so the wrapper must be notified as well.
   */
  private final AdjustContactListTask.AdjustContactListListener adjustContactList = new AdjustContactListTask.AdjustContactListListener() {
    @Override
    public void onAdjustFinished(Cursor result) {
      if (contactsListAdapter != null) {
        contactsListAdapter.changeCursor(result);
        appNextAdapter.notifyDataSetChanged();
      }
    }
  };
  /**
   * Tapping an ad first offers an install option, and the install flow starts only when onInstall
   * fires. It uses the ad captured from the selection together with the AppNext API held by
   * appNextAdapter.
   */
  private AppNextAdapter.OnAppNextAdSelectedListener onAppNextAdSelectedListener =
          new AppNextAdapter.OnAppNextAdSelectedListener() {
            @Override public void onAppNextAdSelected(final AppnextAd appnextAd) {
              adsManager.showInstallOption((AppCompatActivity) getActivity(), appnextAd,
                      new RewardedVideoDialog.OnAppAdClickListener() {
                        @Override
                        public void onInstall(AppnextAd adObject) {
                          adsManager.startInstallFlow(appnextAd, appNextAdapter.getAppnextAPI());
                        }
                      });
            }
          };

  /**
   * loadContacts reads this argument back, so the fragment needs to be built here so that
   * getArguments is set.
   */
  public static ContactsFragment newInstance(int position) {
    ContactsFragment fragment = new ContactsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_POSITION ,position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // It is built before the type checks, so it exists before any view does. It starts with a null
    // cursor that later loads replace through changeCursor.
    contactsListAdapter = new ContactsListAdapter(context, null, 0, onContactClickCall,
            onContactClickCollectCall);

    // Together these checks mean the unchecked casts in the click listeners and in
    // getContactsPermissionRequest cannot throw later.
    if (!(context instanceof ContactsPermissionRequest)) {
      throw new RuntimeException(context + " must implements ContactsPermissionRequest.");
    }
    if (!(context instanceof DialPadFragment.OnCallClickListener)) {
      throw new RuntimeException(context + " must implements DialPadFragment.OnCallClickListener.");
    }
    if (!(context instanceof MainActivity)) {
      throw new RuntimeException(context + " must be MainActivity.");
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_contacts, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The layout's root view is the ListView itself.
    ListView listView = (ListView) view;
    listView.setFastScrollEnabled(true);
    listView.setFastScrollAlwaysVisible(true);

    adsManager = new AdsManager(getContext());
    String appnextId = getString(R.string.appnext_placement_id);
    // The list shows this wrapper, which holds contactsListAdapter.
    appNextAdapter = new AppNextAdapter(getContext(), appnextId, contactsListAdapter,
            onAppNextAdSelectedListener);
    listView.setAdapter(appNextAdapter);
  }

  @Override
  public void onStart() {
    super.onStart();

    // A true result loads at once; otherwise nothing loads until permissionGranted reports a
    // grant.
    if (getContactsPermissionRequest().requestContactPermission()) {
      loadContacts();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    onSubscriptionLoaded();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  @Override
  public void onSubscriptionLoaded() {

  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers appears
    // twice. Rows are ordered by display name ignoring case, so "alice" sorts before "Bob".
    return new CursorLoader(getContext(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            Contact.PROJECTION, null, null, "display_name COLLATE NOCASE ASC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Any earlier adjustment is cancelled before the newest cursor is handed to a fresh task.
    if (adjustContactListTask != null) {
      adjustContactListTask.cancel(true);
    }
    adjustContactListTask = new AdjustContactListTask(adjustContactList);
    adjustContactListTask.execute(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The loader is discarding its cursor, so the adapter stops referencing it.
    if (contactsListAdapter != null) {
      contactsListAdapter.changeCursor(null);
      appNextAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void permissionGranted(int requestCode, boolean granted) {
    // Only the contacts permission's code is handled; a denial leaves the list empty.
    if (requestCode == PermissionsHelper.REQUEST_CODE_CONTACTS_PERMISSION) {
      if (granted) {
        loadContacts();
      }
    }
  }

  private void loadContacts() {
    // restartLoader drops any earlier load under this id and queries again, so calls from both
    // onStart and permissionGranted refresh the list rather than piling up. Ads are requested
    // alongside each load.
    getLoaderManager().restartLoader(getArguments().getInt(ARG_POSITION), null, this);
    appNextAdapter.loadAds();
  }

  private ContactsPermissionRequest getContactsPermissionRequest() {
    return (ContactsPermissionRequest) getContext();
  }
}
