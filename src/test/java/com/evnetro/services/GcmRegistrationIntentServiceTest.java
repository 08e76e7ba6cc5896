/*
 * Checks that setting up MainActivity queues GcmRegistrationIntentService, and that running the
 * service sends a push token, which the server then records against the signed-up user.
 */
package com.evnetro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnetro.activities.MainActivity;
import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationIntentServiceTest {

    @Test
    public void mainStartsTheRegistrationThatSendsTheDeviceTokenAsTheUsersPushToken() {
        final String user = TestServer.signUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started services without running them, so the intent is taken from
        // the activity's shadow and the service is then run by hand with it.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(GcmRegistrationIntentService.class, intent).create().startCommand(0, 1);

        // The token reaches the server asynchronously, so the test idles until a matching record
        // shows up.
        TestServer.waitUntil(() -> !tokens(user).isEmpty());
        assertTrue(tokens(user).get(0).get("push_token").length() > 0);
    }

    /**
     * Keeps the "user" records that belong to this user and carry a push_token field; records for
     * other users or without a token are dropped.
     */
    private static List<Map<String, String>> tokens(String user) {
        List<Map<String, String>> records = StandInServer.records("user");
        records.removeIf(record -> !user.equals(record.get("user")) || record.get("push_token") == null);
        return records;
    }
}
