/*
 * Checks that the invite screen's SMS share waits for the referral code. The main screen's
 * earn-minutes list offers only the invite row, and its button opens InviteFragment. A share made
 * before the code arrives shows a wait toast and starts nothing. Once the code view fills, it is
 * compared with the code the server returns directly, and the next share starts an sms: intent
 * whose body carries the code and the store link. Finally Robolectric is set to check activities,
 * so that with no SMS handler the share falls back to an error toast.
 */
package com.evnetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.network.RefCodeApi;
import com.evnetro.network.RefCodeService;
import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    @Test
    public void theInviteRowSharesTheReferralCodeFromTheServerBySmsOnceLoaded() {
        TestServer.signUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        RecyclerView rows = (RecyclerView) find(fragments, WinMinutesFragment.class).getView().findViewById(R.id.apps);
        // Zero specs mean UNSPECIFIED with size 0; measuring and laying out make the RecyclerView
        // create its row views.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // No partner has content here: the invite row is the only one.
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).findViewById(R.id.btn_invite).performClick();
        // Commits the transaction the button queued, so InviteFragment is attached before find()
        // looks for it.
        fragments.executePendingTransactions();

        // The code's answer waits on the main looper: not loaded yet.
        View invite = find(fragments, InviteFragment.class).getView();
        // Drops intents started earlier, so the null check below sees only what the first share
        // did.
        shadowOf(activity).clearNextStartedActivities();
        invite.findViewById(R.id.sendUsingSms).performClick();
        assertEquals(activity.getString(R.string.message_wait_a_moment), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        final TextView code = (TextView) invite.findViewById(R.id.inviteCode);
        // Polls until the loaded code fills the view; the share below depends on it.
        TestServer.waitUntil(() -> code.length() > 0);
        TestServer.Answer<RefCodeApi.GetRefCodeResponse> server = new TestServer.Answer<>();
        new RefCodeService(activity).get(server);
        // A second request to the server must return the same code the screen shows.
        assertEquals(server.await().getRefCode(), code.getText().toString());

        invite.findViewById(R.id.sendUsingSms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains(code.getText()) && body.contains("https://play.google.com/store/apps/details?id=com.evnetro"));

        // a device with no SMS app tells the user instead of crashing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        invite.findViewById(R.id.sendUsingSms).performClick();
        assertEquals(activity.getString(R.string.error_message_default), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the first attached fragment of the given type, or throws AssertionError naming the
     * type so a missing screen fails clearly.
     */
    private static Fragment find(FragmentManager fragments, Class<?> type) {
        for (Fragment fragment : fragments.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type + " not shown");
    }
}
