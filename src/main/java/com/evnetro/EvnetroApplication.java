package com.evnetro;

import android.app.Application;
import android.content.Context;

import com.evnetro.controllers.PremiumManager;
import com.evnetro.preferences.Preferences;

/**
 * Gives the static helpers the application context they need before any screen opens.
 */
public class EvnetroApplication extends Application {

    private static Context context;

    /**
     * The application context, for helpers built without one (RapidProService).
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Preferences.init(this);
        AnalyticsTrackers.initialize(this);
        PremiumManager.init(this);
    }
}
