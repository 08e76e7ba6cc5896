// Stand-in for the Tapjoy SDK's entry point. There is no offer network here: connect reports
// onConnectFailure (posted to the main thread), it is never connected, and the rest does nothing.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags,
                                  final TJConnectListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectFailure();
                }
            });
        }
        return true;
    }

    public static boolean isConnected() {
        return false;
    }

    public static void setUserID(String userId) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
