/*
 * Shows recent calls, kept in a local Realm and merged with the device's phone contacts, in a list
 * that an ad adapter wraps. onCreate opens the Realm and builds RecentsAdapter over an async query
 * of CallRegister rows, newest first. setupView wraps that adapter for the RecyclerView and
 * fetches the call history from the server, and historyResponseCallback writes it into the same
 * Realm. onStart asks the host for the contacts permission and then restarts a CursorLoader whose
 * cursor a background task turns into Contact objects for the adapter. The host activity must
 * implement both listener interfaces that onAttach checks, because clicks and permission requests
 * are cast to it.
 */
package com.evnetro.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quabenix.support.view.BaseFragment;

import com.appnext.appnextsdk.API.AppnextAd;
import com.evnetro.R;
import com.evnetro.adapters.AppNextAdapter;
import com.evnetro.adapters.AppNextRecyclerAdapter;
import com.evnetro.adapters.RecentsAdapter;
import com.evnetro.controllers.AdsManager;
import com.evnetro.controllers.CallbackRequestController;
import com.evnetro.fragments.dialogs.RewardedVideoDialog;
import com.evnetro.helpers.PermissionsHelper;
import com.evnetro.interfaces.ContactsPermissionRequest;
import com.evnetro.interfaces.PermissionRequestHandler;
import com.evnetro.interfaces.SubscriptionCheckable;
import com.evnetro.models.CallRegister;
import com.evnetro.models.Contact;
import com.evnetro.network.ConsultApi;
import com.evnetro.network.ConsultService;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecentFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, PermissionRequestHandler, SubscriptionCheckable {

    private static final String TAG = RecentFragment.class.getSimpleName();

    /**
     * Argument key for the position, which loadContacts also uses as the loader id.
     */
    private static final String ARG_POSITION = "position";

    private ConsultService consultService;

    private RecentsAdapter recentsAdapter;
    private AppNextRecyclerAdapter appNextRecyclerAdapter;

    private SwipeRefreshLayout swipeRefresh;

    private AdsManager adsManager;
    private Realm realm;
    /**
     * Handle of the latest Realm write started by the history callback; onStop cancels it if it is
     * still pending.
     */
    private RealmAsyncTask transaction;

    /**
     * The position ends up as the loader id in the activity's shared LoaderManager, so fragments
     * made with different positions keep separate contact loaders.
     */
    public static RecentFragment newInstance(int position) {
        final RecentFragment fragment = new RecentFragment();

        final Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked at attach time so a wrong host fails at once, not later when
        // getContactsPermissionRequest or onClickItem casts getContext() to these types.
        if (!(context instanceof ContactsPermissionRequest)) {
            throw new RuntimeException(context + " must implements " + ContactsPermissionRequest.class.getSimpleName() + ".");
        }
        if (!(context instanceof DialPadFragment.OnCallClickListener)) {
            throw new RuntimeException(context + " must implements DialPadFragment.OnCallClickListener.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.consultService = new ConsultService(getContext());
        // A schema change deletes the stored file instead of migrating it, so local call registers
        // are dropped and come back only from the next history fetch.
        this.realm = Realm.getInstance(new RealmConfiguration.Builder(getContext()).deleteRealmIfMigrationNeeded().build());
        // Sorting on startDateTime with false gives descending order, newest call first; the async
        // query means the adapter receives its rows after this returns.
        this.recentsAdapter = new RecentsAdapter(getContext(), realm.where(CallRegister.class).findAllSortedAsync("startDateTime", false), onClickItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recents, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A true result loads contacts at once; otherwise loading waits until permissionGranted
        // arrives with the contacts request code.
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
    public void onStop() {

        // Cancels a write still pending when the fragment stops; the isCancelled check avoids
        // cancelling the same task twice.
        if (transaction != null && !transaction.isCancelled()) {
            transaction.cancel();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        // The adapter is released before the Realm whose query results it was given is closed.
        if(recentsAdapter != null){
            recentsAdapter.unregisterListeners();
        }

        if(realm != null) {
            realm.close();
        }

        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Phone.CONTENT_URI yields one row per phone number, with no selection, ordered by display
        // name ignoring case.
        return new CursorLoader(getContext(),
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                Contact.PROJECTION,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Each finished load starts its own task, so the cursor walk stays off the main thread.
        new GenerateContactListTask().execute(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // The reset cursor must no longer be read, so the adapter's contact list is cleared.
        if (recentsAdapter != null) recentsAdapter.setContactList(null);
    }

    @Override
    public void permissionGranted(int requestCode, boolean grantResult) {
        // Only the contacts permission's code with a granted result starts loading. Any other code,
        // or a denial, is ignored.
        if (requestCode == PermissionsHelper.REQUEST_CODE_CONTACTS_PERMISSION && grantResult) {
            loadContacts();
        }
    }

    @Override
    public void onSubscriptionLoaded() {

    }

    private void setupView(View view) {

        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.sie_rfeh_lyt);
        this.swipeRefresh.setColorSchemeColors(Color.BLUE, Color.RED, Color.GREEN, Color.CYAN);
        this.swipeRefresh.setOnRefreshListener(onRefresh);

        String nextAdsPlacement = getString(R.string.appnext_placement_id);
        adsManager = new AdsManager(getContext());

        // The ad adapter wraps the recents adapter's sectioned adapter, so the list shows recents
        // together with ad rows for the configured placement.
        this.appNextRecyclerAdapter = new AppNextRecyclerAdapter(getActivity(), nextAdsPlacement, recentsAdapter.getSectionedAdapter(), onAppNextAdSelectedListener);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(this.appNextRecyclerAdapter);

        // First history fetch; its result reaches the list only through the Realm write in
        // historyResponseCallback.
        consultService.history(consultService.getAuthUser(), historyResponseCallback);
    }

    private void loadContacts() {
        // restartLoader discards any earlier loader with this id and queries again, so every
        // onStart or fresh grant reloads the contacts.
        getActivity().getSupportLoaderManager().restartLoader(getArguments().getInt(ARG_POSITION), null, this);
    }

    private class GenerateContactListTask extends AsyncTask<Cursor, Void, List<Contact>> {

        @Override
        protected List<Contact> doInBackground(Cursor... params) {
            final Cursor cursor = params[0];
            List<Contact> contacts;
            try {
                // Capacity is sized from the row count so the list does not grow while filling.
                contacts = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        contacts.add(new Contact(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (IllegalStateException | StaleDataException e) {
                // The loader closed this cursor for a newer one, whose own task fills the list.
                cancel(false);
                // Since the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute, so the adapter keeps its current list.
                return null;
            }

            // An empty result becomes null, the same value onLoaderReset passes, so the adapter
            // sees null whenever there are no contacts.
            contacts = contacts.isEmpty() ? null : contacts;
            return contacts;
        }

        @Override
        protected void onPostExecute(List<Contact> contacts) {
            super.onPostExecute(contacts);
            if (recentsAdapter != null) {
                recentsAdapter.setContactList(contacts);
            }
        }
    }

    private final Callback<ConsultApi.HistoryResponse> historyResponseCallback = new Callback<ConsultApi.HistoryResponse>() {
        @Override
        public void success(final ConsultApi.HistoryResponse historyResponse, final Response response) {
            if (historyResponse != null) {
                final List<CallRegister> registers = historyResponse.getCallRegisters();
                // An answer that arrives after onDestroy closed the Realm is not stored.
                if (registers != null && !realm.isClosed()) {
                    // Passing a callback argument selects the asynchronous form that returns a
                    // RealmAsyncTask; copyToRealmOrUpdate overwrites registers whose primary key
                    // already exists, so repeated refreshes do not duplicate rows.
                    transaction = realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(final Realm realm) {
                            realm.copyToRealmOrUpdate(registers);
                        }
                    }, null);
                }
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A failed request also stops the refresh indicator and only logs the error.
            swipeRefresh.setRefreshing(false);
            Log.e("historyResponseCallback", "failure", error);
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull to refresh runs the same history fetch as setupView and also reloads the ads.
            consultService.history(consultService.getAuthUser(), historyResponseCallback);
            appNextRecyclerAdapter.loadAds();
        }
    };

    private final View.OnClickListener onClickItem = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The row's tag decides the number: a Contact gives its stored number, a CallRegister
            // gives its dest with a plus added, so dest "44123" dials "+44123".
            final Object object = v.getTag();
            String number = null;
            if (object instanceof Contact) {
                final Contact contact = (Contact) object;
                number = contact.getNumber();
            } else if (object instanceof CallRegister) {
                final CallRegister callRegister = (CallRegister) object;
                number = "+" + callRegister.getDest();
            }

            // Tags of any other type leave number null, and nothing is dialled.
            if (!TextUtils.isEmpty(number)) {
                final DialPadFragment.OnCallClickListener listener = (DialPadFragment.OnCallClickListener) getContext();
                // Passes "RecentList" as the source and CallbackRequestController.INVALID_SIM_SLOT
                // as the slot to the host's call listener.
                listener.onCallClick(number, "RecentList", CallbackRequestController.INVALID_SIM_SLOT);
            }
        }
    };

    private AppNextAdapter.OnAppNextAdSelectedListener onAppNextAdSelectedListener = new AppNextAdapter.OnAppNextAdSelectedListener() {
        @Override
        public void onAppNextAdSelected(final AppnextAd appnextAd) {
            // Shows the install option for the selected ad; choosing install starts the install
            // flow with the ad adapter's API object.
            adsManager.showInstallOption((AppCompatActivity) getActivity(), appnextAd, new RewardedVideoDialog.OnAppAdClickListener() {
                @Override
                public void onInstall(AppnextAd adObject) {
                    adsManager.startInstallFlow(appnextAd, appNextRecyclerAdapter.getAppnextAPI());
                }
            });
        }
    };

    private ContactsPermissionRequest getContactsPermissionRequest() {
        // onAttach has already checked that the host implements this interface, so the cast holds
        // while the fragment is attached.
        return (ContactsPermissionRequest) getContext();
    }
}
