/*
 * Each test signs up a fresh user, grants contacts permissions and registers an emptied contacts
 * provider before MainActivity is built, then waits for the tab's fragment and reads its rendered
 * rows. tab() builds the activity and keeps its controller so close() can tear it down after each
 * test. awaitCallback() taps a row's first action and checks the number recorded as last dialed.
 * Two tests cover failure paths: an operator lookup that fails both with and without the cache is
 * tried directly only once, and a refresh the server never answers still stops its spinner.
 */
package com.evnetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.adapters.holders.ContactViewHolderImpl;
import com.evnetro.fragments.dialogs.CallbackStatusDialogFragment;
import com.evnetro.helpers.PermissionsHelper;
import com.evnetro.models.Contact;
import com.evnetro.network.CallbackApi;
import com.evnetro.network.CallbackService;
import com.evnetro.network.PhoneNumberApi;
import com.evnetro.network.PhoneNumberService;
import com.evnetro.preferences.Preferences;
import com.evnetro.testing.PaidBilling;
import com.evnetro.testing.TestServer;

import contacts.ContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.StandInServer;

/** The main screen's Recents, Contacts and Profile tabs against the stand-in server and the contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The fresh user's id, also read as a phone number when the profile tab's number is checked.
     */
    private String user;
    /**
     * Kept so close() can pause, stop and destroy the activity; it stays null in tests that never
     * open a tab, and close() then does nothing.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void signUp() {
        user = TestServer.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS);
        // Registers the provider under the contacts authority so the app's ContactsContract
        // queries reach it, and clear() drops contacts added by an earlier test.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.clear();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds a new MainActivity, overwriting controller and activity, then polls until a fragment
     * of the given type is attached and returns its root view.
     */
    private View tab(Class<? extends Fragment> type) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestServer.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /**
     * Tapping the row first shows its actions, and the first action requests a callback; the
     * status dialog attaching shows the request went out. The expected number is given as each tab
     * stores it: international with a plus from recents, as entered from contacts.
     */
    private void awaitCallback(View row, String number) {
        TestServer.awaitConnection(true);
        row.performClick();
        row.findViewById(R.id.txt_vw_first_action).performClick();
        TestServer.waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof CallbackStatusDialogFragment));
        assertEquals(number, Preferences.getString(Preferences.Key.LAST_NUMBER_DIALED));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theRecentsTabShowsTheHistoryUnderTodayMatchedToAContactAndCallsItBack() throws InterruptedException {
        // Each call request leaves a history entry on the server for this user before the tab
        // opens.
        call("5511987654321");
        Thread.sleep(1100); // a call's start second is its key
        call("447911123456");
        ContactsProvider.add("bia", "Bia", "(11) 98765-4321");

        final RecyclerView list = (RecyclerView) tab(RecentFragment.class).findViewById(R.id.recents);
        // Three children are the Today header and two calls, newest first, so the first call made
        // is child 2. The wait also covers its contact name filling in after the list first
        // appears.
        TestServer.waitUntil(() -> list.getChildCount() == 3 && text(list.getChildAt(2), R.id.txt_vw_name).equals("Bia"));
        assertEquals("Today", ((TextView) list.getChildAt(0)).getText().toString());
        // A number with no matching contact shows its national format in the name field.
        assertEquals("07911 123456", text(list.getChildAt(1), R.id.txt_vw_name));
        awaitCallback(list.getChildAt(1), "+447911123456");
    }

    @Test
    public void theContactsTabListsEachContactOnceWithItsOperatorAndCallsIt() {
        ContactsProvider.add("caio", "Caio", "(11) 99765-4321");
        ContactsProvider.add("bia", "Bia", "(11) 98765-4321");
        // A second number under the same contact key; the tab still lists the contact once, so
        // only two rows appear.
        ContactsProvider.add("bia", "Bia", "(21) 3333-4444");

        final ListView list = (ListView) tab(ContactsFragment.class);
        // Operator labels arrive after the rows are first shown, so the wait includes the second
        // row's label.
        TestServer.waitUntil(() -> list.getChildCount() == 2 && text(list.getChildAt(1), R.id.txt_vw_number).equals("Vivo - Brazil"));
        assertEquals("Bia", text(list.getChildAt(0), R.id.txt_vw_name));
        assertEquals("Claro - Brazil", text(list.getChildAt(0), R.id.txt_vw_number));
        // Section 3 starts at position 1 because the second contact is the first whose name falls
        // under that letter.
        assertEquals(1, ((SectionIndexer) list.getAdapter()).getPositionForSection(3)); // C
        awaitCallback(list.getChildAt(1), "(11) 99765-4321");
        // a Brazilian user's collect call: once the phone permission is granted, a native call with the collect prefix
        list.getChildAt(1).findViewById(R.id.txt_vw_third_action).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the permission result directly, since granting it on the shadow alone does not
        // call back into the activity.
        activity.onRequestPermissionsResult(PermissionsHelper.REQUEST_CODE_PHONE_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:909011997654321", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theProfileTabShowsTheServersMinutesAndDoubleMinutesInEconomyMode() {
        PaidBilling.install();
        // Marks a subscription as pending so that opening the profile tab queries it again.
        Preferences.putBoolean(Preferences.Key.SUBSCRIPTION_PENDING, true);
        final View profile = tab(ProfileFragment.class);
        // the subscription whose claim failed is queried again; the stand-in's plan fails the signature check
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && activity.getString(R.string.error_message_subscription_failed)
                .equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_vw_message)));
        // The credits view first shows the server's plain balance, which the economy switch below
        // must double.
        TestServer.waitUntil(() -> text(profile, R.id.txt_vw_credits).equals("10.00 min"));
        assertEquals("Ana", text(profile, R.id.txt_vw_name));
        String number = user.substring(2);
        // For a user id such as 5511987654321, number is 11987654321 and the expected text is
        // "(11) 98765-4321".
        assertEquals("(11) " + number.substring(2, 7) + "-" + number.substring(7), text(profile, R.id.txt_vw_number));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.doubleMinutesContainer).getVisibility());

        profile.findViewById(R.id.economyModeSwitch).performClick();
        TestServer.waitUntil(() -> text(profile, R.id.txt_vw_credits).equals("20.00 min"));
        // The information line starts with this text once the refreshed credits have loaded.
        assertTrue(text(profile, R.id.txt_vw_information).startsWith("Available, updated "));
        assertTrue(Preferences.getBoolean(Preferences.Key.ECONOMY_MODE));
    }

    @Test
    public void aContactsOperatorLookupThatTimesOutAlsoWithoutTheCacheIsNotAskedForAgain() {
        final int[] direct = {0};
        // Fails every cached lookup with a 504 and counts direct lookups, each of which also fails
        // through the cached path. The row must try the direct lookup once and then stop.
        PhoneNumberService overloaded = new PhoneNumberService(RuntimeEnvironment.getApplication()) {
            @Override
            public void consultOperatorAndCountryFromCache(String e164, Callback<PhoneNumberApi.ConsultResponse> callback) {
                callback.failure(RetrofitError.httpError(e164, new Response(e164, 504, "Gateway Timeout",
                        Collections.emptyList(), null), null, null));
            }

            @Override
            public void consultOperatorAndCountry(String e164, Callback<PhoneNumberApi.ConsultResponse> callback) {
                direct[0]++;
                consultOperatorAndCountryFromCache(e164, callback);
            }
        };
        MatrixCursor contacts = new MatrixCursor(Contact.PROJECTION);
        contacts.addRow(new Object[]{1L, "bia", null, "Bia", "(11) 98765-4321"});
        contacts.moveToFirst();
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_contact, null);
        new ContactViewHolderImpl(row, overloaded).bind(new Contact(contacts));
        // The stub fails at once on the calling thread, so the count is final when bind returns.
        assertEquals(1, direct[0]);
    }

    @Test
    public void aPullToRefreshThatTheServerDoesNotAnswerStopsTheSpinner() {
        // With the server stopped, the credits request fails and the profile shows the not-updated
        // message. The finally block restarts the server even if an assertion throws, so later
        // tests can still connect.
        StandInServer.stop();
        try {
            final View profile = tab(ProfileFragment.class);
            final String notUpdated = activity.getString(R.string.error_message_credits_not_updated);
            TestServer.waitUntil(() -> text(profile, R.id.txt_vw_information).equals(notUpdated));
            // what a pull does, the spinner turning while the credits are asked for again
            final SwipeRefreshLayout refresh = (SwipeRefreshLayout) profile.findViewById(R.id.swipeRefresh);
            refresh.setRefreshing(true);
            profile.findViewById(R.id.economyModeSwitch).performClick();
            TestServer.waitUntil(() -> !refresh.isRefreshing());
        } finally {
            TestServer.start();
        }
    }

    private void call(String dest) {
        // Requests a callback from this user to dest and blocks until the server answers, leaving
        // one history entry.
        TestServer.Answer<CallbackApi.RequestResponse> answer = new TestServer.Answer<>();
        new CallbackService(RuntimeEnvironment.getApplication()).request(user, dest, null, 1, 0, answer);
        answer.await();
    }
}
