package com.evnetro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.network.RefCodeApi;
import com.evnetro.network.RefCodeService;
import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    @Test
    public void theReferralCodeFromTheServerIsSharedBySmsOnceLoaded() {
        TestServer.signUp();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        InviteFragment fragment = new InviteFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Not loaded yet: the answer waits on the main looper.
        fragment.getView().findViewById(R.id.sendUsingSms).performClick();
        assertEquals(activity.getString(R.string.message_wait_a_moment), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        final TextView code = (TextView) fragment.getView().findViewById(R.id.inviteCode);
        TestServer.waitUntil(() -> code.length() > 0);
        TestServer.Answer<RefCodeApi.GetRefCodeResponse> server = new TestServer.Answer<>();
        new RefCodeService(activity).get(server);
        assertEquals(server.await().getRefCode(), code.getText().toString());

        fragment.getView().findViewById(R.id.sendUsingSms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains(code.getText()) && body.contains("https://play.google.com/store/apps/details?id=com.evnetro"));
    }
}
