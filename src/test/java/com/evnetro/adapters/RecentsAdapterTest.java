/*
 * Checks that RecentsAdapter's sectioned adapter groups call history by day. Four calls are saved
 * to a default Realm and read back through an async query sorted newest first. A tall RecyclerView
 * lays out every row, and the rows are read in order. Section headers are bare TextViews and call
 * rows are not, which is how the loop tells them apart; a single contact built from a cursor row
 * is matched against each call's destination to fill in a name.
 */
package com.evnetro.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.models.CallRegister;
import com.evnetro.models.Contact;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentsAdapterTest {

    /**
     * Milliseconds in an hour (3,600,000); the long literal keeps the day multiples below in long
     * arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void callsAreShownUnderTodayYesterdayAndOlder() {
        Context context = RuntimeEnvironment.getApplication();
        // Local midnight today anchors every call time, so today + HOUR is 1 a.m. today and today
        // - 12 * HOUR is noon yesterday whatever time the test runs.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        // stored in no particular order; the query puts the newest first
        final List<CallRegister> calls = Arrays.asList(call(today - 7 * 24 * HOUR, "last week"),
                call(today + HOUR, "today"), call(today - 12 * HOUR, "yesterday"),
                call(today - 14 * 24 * HOUR, "two weeks ago"));
        calls.get(3).setDest("190"); // a service number, shorter than the 8 digits matched to contacts

        // Uses a default configuration, so the calls are stored in the default Realm.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(context).build());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(calls);
            }
        }, null);
        RecentsAdapter adapter = new RecentsAdapter(context,
                realm.where(CallRegister.class).findAllSortedAsync("startDateTime", false), null);
        // The query is async, so the main looper must run before the results are set on the
        // adapter and laid out.
        shadowOf(Looper.getMainLooper()).idle();
        MatrixCursor contacts = new MatrixCursor(Contact.PROJECTION);
        contacts.addRow(new Object[]{1L, "bia", null, "Bia", "(11) 98765-4321"});
        contacts.moveToFirst();
        // Only the three calls that keep the default destination can match this one contact.
        adapter.setContactList(Collections.singletonList(new Contact(contacts)));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter.getSectionedAdapter());
        // 4000 pixels is tall enough for all seven rows (three headers and four calls) to be laid
        // out at once.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A call row's number text holds comma-separated parts, and the assertion below
            // expects the first part to be the call's description.
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.txt_vw_number)).getText().toString().split(",")[0]);
        }
        assertEquals(Arrays.asList("Today", "today", "Yesterday", "yesterday", "Older", "last week",
                "two weeks ago"), rows);
        // Child 1 is the call under Today, and its destination matched the contact, so its name
        // view shows the contact's name instead of the number.
        assertEquals("Bia", ((TextView) list.getChildAt(1).findViewById(R.id.txt_vw_name)).getText().toString());
        // Closes the instance opened by Realm.getInstance above.
        realm.close();
    }

    /**
     * Every call gets the same destination, so the calls differ only in start time and description
     * unless changed afterwards.
     */
    private static CallRegister call(long startDateTime, String description) {
        CallRegister call = new CallRegister();
        call.setDest("5511987654321");
        call.setStartDateTime(startDateTime);
        call.setDescription(description);
        return call;
    }
}
