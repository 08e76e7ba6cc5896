package com.evnetro.helpers;

import android.text.format.DateUtils;

public class DateFormatter {

    private DateFormatter() {
    }

    /**
     * The time since startMillis in words, such as "5 minutes ago"; under a minute it is
     * fewMomentsText.
     */
    public static String getTimeElapsed(long startMillis, String fewMomentsText) {
        long now = System.currentTimeMillis();
        if (now - startMillis < DateUtils.MINUTE_IN_MILLIS) {
            return fewMomentsText;
        }
        return DateUtils.getRelativeTimeSpanString(startMillis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
