/*
 * Sends Tap and Call events to the app's analytics tracker, tagging each with the user's phone
 * number read from preferences. Each public method first refreshes the shared static phoneNumber,
 * then builds an event map and hands it to sendEvent.
 */
package com.evnetro.helpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evnetro.AnalyticsTrackers;
import com.evnetro.preferences.Preferences;

import java.util.Map;

public class AnalyticsHelper {

    private static final String PARENT_NAME_USER_NUMBER = "User number";
    private static final String PARENT_NAME_CALL_NUMBER = "Call number";
    private static final String ACTION_CALL = "Call";
    private static final String ACTION_TAP = "Tap";
    private static Tracker trackerApp = null;
    /**
     * Shared static state that every send rewrites just before building its event, so it always
     * holds the most recently stored number.
     */
    private static String phoneNumber;

    private AnalyticsHelper() {
    }

    public static void sendEventTap(String category, String label) {
        getPhoneNumber();
        sendEvent(new HitBuilders.EventBuilder(category, ACTION_TAP)
                .set(PARENT_NAME_USER_NUMBER, phoneNumber)
                .setLabel(label)
                .build());
    }

    public static void sendEventCall(String category, String label, String value) {
        getPhoneNumber();
        sendEvent(new HitBuilders.EventBuilder(category, ACTION_CALL)
                .set(PARENT_NAME_USER_NUMBER, phoneNumber)
                .set(PARENT_NAME_CALL_NUMBER, value)
                .setLabel(label)
                .build());
    }

    /**
     * Returns nothing and instead stores the country code followed by the number, so "55" and
     * "11987654321" give "5511987654321".
     */
    private static void getPhoneNumber() {
        phoneNumber = Preferences.getString(Preferences.Key.PHONE_COUNTRY_CODE) +
                Preferences.getString(Preferences.Key.PHONE_NUMBER);
    }

    /**
     * Looks up the APP tracker through the AnalyticsTrackers singleton on every call rather than
     * caching it.
     */
    private static void sendEvent(Map<String, String> param) {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        analyticsTrackers.get(AnalyticsTrackers.Target.APP).send(param);
    }
}
