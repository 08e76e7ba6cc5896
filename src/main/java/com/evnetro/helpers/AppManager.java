package com.evnetro.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppManager {

    /**
     * "url" is used as a package name. The result is false only when the package manager throws
     * NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String url) {
        boolean appInstalled = true;
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
}
