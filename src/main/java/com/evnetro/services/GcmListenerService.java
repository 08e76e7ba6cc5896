/*
 * Reads type, minutes and name from each push message's data. It picks the MainActivity intent and
 * the notification text by whether a name is present and by the type, then posts them through
 * sendNotification. Every such message reuses NOTIFICATION_ID_MINUTES, so a newer one replaces the
 * shown notification and its pending intent.
 */
package com.evnetro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evnetro.R;
import com.evnetro.activities.MainActivity;

/**
 * Turns a push message about earned minutes (data "type", "minutes", "name") into a notification
 * that opens MainActivity with the earned-minutes dialog.
 */
public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final int NOTIFICATION_ID_MINUTES = 101;
    private static final String CHANNEL_ID = "minutes";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String type = data.getString("type");
        // A missing or non-numeric "minutes" makes parseFloat throw, so such a message posts
        // nothing.
        float minutes = Float.parseFloat(data.getString("minutes"));
        String name = data.getString("name");

        Intent intent;
        String text;
        // A name selects the invite intent whatever the type, but the invite text also needs type
        // "credit_invite". A named message of any other type opens the invite intent with the
        // generic text.
        if (!TextUtils.isEmpty(name)) {
            intent = MainActivity.createShowInviteAds(this, type, minutes, name);
        } else {
            intent = MainActivity.createShowWinMinutesAds(this, type, minutes);
        }
        // The same wording as MainActivity's earned-minutes dialog.
        if ("credit_invite".equals(type) && !TextUtils.isEmpty(name)) {
            text = getString(R.string.message_invite_more_minutes, name, minutes);
        } else {
            text = getString(R.string.message_you_win_more_minutes, minutes);
        }
        sendNotification(this, NOTIFICATION_ID_MINUTES, intent, text);
    }

    /**
     * Posts (or replaces) notification id, which opens intent when tapped.
     */
    public static void sendNotification(Context context, int id, Intent intent, CharSequence text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using id as the request code together with FLAG_UPDATE_CURRENT makes a repost with the
        // same id replace the old intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        // From Android O a notification needs a channel. Creating a channel that already exists
        // leaves it as it is, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
