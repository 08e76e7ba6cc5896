package com.evnetro.fragments;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.interfaces.ContactsPermissionRequest;
import com.evnetro.network.CallbackApi;
import com.evnetro.network.CallbackService;
import com.evnetro.testing.TestServer;

import contacts.ContactsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Recents tab in a plain host with MainActivity's host interfaces (MainActivity itself is
 * issue 12's): the call back ends at the host's onCallClick.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    public static class Host extends AppCompatActivity implements ContactsPermissionRequest,
            DialPadFragment.OnCallClickListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean requestContactPermission() {
            return true;
        }

        @Override
        public void onCallClick(CharSequence number, String origin, int preferredSim) {
            calls.add(number + " " + origin);
        }
    }

    @Test
    public void historyFromTheServerIsShownUnderTodayAndCalledBack() throws InterruptedException {
        String user = TestServer.signUp();
        call(user, "5511987654321");
        Thread.sleep(1100); // a call's start second is its key
        call(user, "5521996543210");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContactsProvider.clear();
        ContactsProvider.add("bia", "Bia", "+5511987654321");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RecentFragment.newInstance(0)).commitNow();
        final RecyclerView list = (RecyclerView) host.findViewById(R.id.recents);
        TestServer.waitUntil(() -> list.getChildCount() == 3 && text(list.getChildAt(2)).equals("Bia"));

        assertEquals(Arrays.asList("Today", "(21) 99654-3210", "Bia"),
                Arrays.asList(text(list.getChildAt(0)), text(list.getChildAt(1)), text(list.getChildAt(2))));
        View row = list.getChildAt(2);
        row.performClick();
        row.findViewById(R.id.txt_vw_first_action).performClick();
        assertEquals(Arrays.asList("+5511987654321 RecentList"), host.calls);
    }

    private static void call(String user, String dest) {
        TestServer.Answer<CallbackApi.RequestResponse> answer = new TestServer.Answer<>();
        new CallbackService(RuntimeEnvironment.getApplication()).request(user, dest, null, 1, 0, answer);
        answer.await();
    }

    private static String text(View row) {
        return row instanceof TextView ? ((TextView) row).getText().toString()
                : ((TextView) row.findViewById(R.id.txt_vw_name)).getText().toString();
    }
}
