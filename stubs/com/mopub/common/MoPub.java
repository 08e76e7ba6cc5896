// Stand-in for the MoPub SDK's lifecycle and rewarded video calls; plain: does nothing, there is no
// ad network here.
package com.mopub.common;

import android.app.Activity;

public class MoPub {

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void loadRewardedVideo(String adUnitId) {
    }
}
