/*
 * Delivers a push message to GcmListenerService and follows it through the posted notification
 * into MainActivity, checking that the resulting dialog shows the sender's name and the minutes.
 */
package com.evnetro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.widget.TextView;

import com.evnetro.R;
import com.evnetro.activities.MainActivity;
import com.evnetro.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GcmListenerServiceTest {

    @Test
    public void anInviteMessagePostsANotificationOpeningMainsEarnedMinutesDialog() {
        // Stores an authenticated user first, since MainActivity is opened later from the
        // notification.
        TestServer.signUp();
        Context context = RuntimeEnvironment.getApplication();
        // The intent has the message extras as plain strings: a "type" of credit_invite, "minutes"
        // and "name".
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "sender");
        push.putExtra("type", "credit_invite");
        push.putExtra("minutes", "5");
        push.putExtra("name", "Bia");
        // Robolectric does not deliver broadcasts to the service itself, so the service is built
        // with the push intent and started directly (flags 0, start id 1).
        Robolectric.buildService(GcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getContentText().toString().contains("Bia"));
        // The Intent wrapped by the notification's PendingIntent is read back and used to start
        // the activity, which stands in for the user tapping the notification.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();

        // Tapped: the main screen shows the minutes and the name.
        Robolectric.buildActivity(MainActivity.class, opens).setup();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_vw_message);
        // The "5" extra is expected to reach the message as the float 5f, formatted with the
        // sender's name.
        assertEquals(context.getString(R.string.message_invite_more_minutes, "Bia", 5f), message.getText().toString());
    }
}
