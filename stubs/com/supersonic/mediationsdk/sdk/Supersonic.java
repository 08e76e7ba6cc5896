// Stand-in for the Supersonic SDK's agent. There is no offer network here: initOfferwall reports
// onOfferwallInitFail (posted to the main thread), the offer wall is never available, and the rest
// does nothing.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class Supersonic {

    private OfferwallListener offerwallListener;

    Supersonic() {
    }

    public void setOfferwallListener(OfferwallListener offerwallListener) {
        this.offerwallListener = offerwallListener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        final OfferwallListener listener = offerwallListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onOfferwallInitFail(new SupersonicError("No offer wall available"));
                }
            });
        }
    }

    public boolean isOfferwallAvailable() {
        return false;
    }

    public void showOfferwall() {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
