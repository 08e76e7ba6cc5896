/*
 * Reports whether a package is installed by asking the package manager for its info.
 */
package com.evnetro.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppManager {

    /**
     * The result is false only when the package manager throws
     * NameNotFoundException.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean appInstalled = true;
        PackageManager pm = context.getPackageManager();

        try {
            // The activity list is fetched and thrown away; only whether the lookup throws
            // matters.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }
}
