package com.evnetro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationIntentServiceTest {

    @Test
    public void theDeviceTokenIsSentToTheServerAsTheUsersPushToken() {
        final String user = TestServer.signUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GcmRegistrationIntentService.class);
        Robolectric.buildService(GcmRegistrationIntentService.class, intent).create().startCommand(0, 1);

        TestServer.waitUntil(() -> !updates(user).isEmpty());
        Map<String, String> update = updates(user).get(0);
        assertTrue(update.get("push_token").length() > 0);
        assertEquals(null, update.get("name"));
    }

    private static List<Map<String, String>> updates(String user) {
        List<Map<String, String>> records = StandInServer.records("user");
        records.removeIf(record -> !user.equals(record.get("user")));
        return records;
    }
}
