package com.evnetro;

import android.app.Application;

import com.evnetro.controllers.PremiumManager;
import com.evnetro.preferences.Preferences;

/**
 * Gives the static helpers the application context they need before any screen opens.
 */
public class EvnetroApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        AnalyticsTrackers.initialize(this);
        PremiumManager.init(this);
    }
}
