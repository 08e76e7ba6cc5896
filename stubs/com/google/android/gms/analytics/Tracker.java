// Stand-in for Google Analytics' Tracker (Google Play services); plain: send records the hit in the
// log instead of sending it to an analytics service.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", trackingId + " " + params);
    }
}
