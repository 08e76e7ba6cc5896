// Stand-in for the Pollfish SDK's entry point. There is no survey network here: customInit reports
// that no survey is available (posted to the main thread), and show does nothing.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

public class PollFish {

    /**
     * openedListener and userNotEligibleListener stand for listener types the app never passes
     * (it gives null for both).
     */
    public static void customInit(Activity activity, String apiKey, Position position, int padding,
                                  PollfishSurveyReceivedListener receivedListener,
                                  final PollfishSurveyNotAvailableListener notAvailableListener,
                                  PollfishSurveyCompletedListener completedListener,
                                  Object openedListener, PollfishClosedListener closedListener,
                                  Object userNotEligibleListener, ViewGroup userLayout,
                                  String requestUuid) {
        if (notAvailableListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notAvailableListener.onPollfishSurveyNotAvailable();
                }
            });
        }
    }

    public static void show() {
    }
}
