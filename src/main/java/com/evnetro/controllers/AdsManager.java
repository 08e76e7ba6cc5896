/*
 * Rewards users for installing advertised apps. startInstallFlow looks up the ad's package through
 * AdsService; when no snapshot exists, it stores that package and its revenue rate in Preferences
 * as the pending app, then opens the ad. checkAppInstall later finds that app installed, sends the
 * install with a token and the rate through sendAppInstall, clears the pending keys and calls the
 * listener. showInstallOption marks a watched video and shows a dialog whose click listener the
 * caller supplies. The pending package and rate in Preferences link these steps across calls.
 */
package com.evnetro.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.NativeAds;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.evnetro.R;
import com.evnetro.fragments.dialogs.RewardedVideoDialog;
import com.evnetro.helpers.AppManager;
import com.evnetro.helpers.UserManager;
import com.evnetro.network.AdsApi;
import com.evnetro.network.AdsService;
import com.evnetro.preferences.Preferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdsManager {

    private Context context;

    private String placementId;

    public AdsManager(Context context) {
        this.context = context;
        this.placementId = context.getString(R.string.appnext_placement_id);
    }

    /**
     * Add an app to be installed.
     *
     * @param appPackage The package id of application.
     * @param revenueRate The App revenue rate.
     */
    public void addAppInstall(String appPackage, String revenueRate) {
        // Overwrites any earlier pending app, so only one install is tracked at a time.
        Preferences.putString(Preferences.Key.APP_TO_INSTALL_PACKAGE, appPackage);
        Preferences.putString(Preferences.Key.APP_TO_INSTALL_RATE, revenueRate);
    }

    /**
     * Check if app with {@link Preferences.Key#APP_TO_INSTALL_PACKAGE} is installed.
     *
     * @param onGiveMinutesListener Listener called after the install was sent successfully.
     */
    public void checkAppInstall(final OnGiveMinutesListener onGiveMinutesListener) {
        // An empty default means nothing is pending, and needsSendApp then returns false.
        final String appToInstall = Preferences.getString(Preferences.Key.APP_TO_INSTALL_PACKAGE, "");

        if (needsSendApp(appToInstall)) {
            // The token is the Appnext authorization string, a colon, then the user's E.164
            // number.
            final String token = context.getString(R.string.appnext_authorization) +
                    ":" + UserManager.getE164Number();
            // The rate is stored as a string and defaults to 0 when absent.
            final Float value = Float.parseFloat(
                    Preferences.getString(Preferences.Key.APP_TO_INSTALL_RATE, "0"));

            sendAppInstall(appToInstall, token, value, new Callback<AdsApi.Credit>() {
                @Override
                public void success(AdsApi.Credit appInstalled, Response response) {
                    // Clearing the pending app stops later checks from sending the same install
                    // again.
                    clearAppToInstall();
                    if (onGiveMinutesListener != null) {
                        onGiveMinutesListener.onGiveMinutes();
                    }
                }

                // On failure the pending app stays stored, so a later checkAppInstall tries again.
                @Override
                public void failure(RetrofitError error) {
                    // TODO: Verify the error.
                }
            });
        }
    }

    public void showInstallOption(AppCompatActivity activity, AppnextAd appnextAd,
                                  final RewardedVideoDialog.OnAppAdClickListener onAppAdClickListener) {
        // Marks the ad's video as watched for the placement id read in the constructor, before the
        // install dialog is offered.
        NativeAds nativeAds = new NativeAds(context, placementId);
        nativeAds.videoWatched(appnextAd);

        RewardedVideoDialog rewardedVideoDialog = RewardedVideoDialog.newInstance(appnextAd);
        rewardedVideoDialog.setOnAppAdClickListener(onAppAdClickListener);
        rewardedVideoDialog.show(activity.getSupportFragmentManager(), "rewardedVideoDialog");
    }

    public void startInstallFlow(final AppnextAd appnextAd, final AppnextAPI appnextAPI) {
        String message = context.getString(R.string.message_user_wait,
                Preferences.getString(Preferences.Key.NAME));
        // Indeterminate and not cancelable, so the user waits until Firebase answers or cancels.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, message, true, false);

        final AdsService adsService = new AdsService(context);
        adsService.addChildEventListener(appnextAd.getAdPackage(), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();

                // The app becomes pending only when no snapshot exists for its package; the ad is
                // opened either way.
                if (!dataSnapshot.exists()) {
                    addAppInstall(appnextAd.getAdPackage(), appnextAd.getRevenueRate());
                }

                appnextAPI.adClicked(appnextAd);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // On cancel the dialog closes, but the ad is not opened.
                progressDialog.dismiss();
            }
        });
    }

    public boolean needsSendCurrentApp() {
        String appToInstall = Preferences.getString(Preferences.Key.APP_TO_INSTALL_PACKAGE, "");
        return needsSendApp(appToInstall);
    }

    /**
     * True only for a non-empty package that AppManager reports as installed.
     */
    public boolean needsSendApp(String appToInstall) {
        return !TextUtils.isEmpty(appToInstall)
                && AppManager.isAppInstalled(context, appToInstall);
    }

    public void sendAppInstall(final String appToInstall, final String token,
                               final Float value, final Callback<AdsApi.Credit> callback) {
        final AdsService adsService = new AdsService(context);
        adsService.sendAppInstall(token, value, appToInstall, new Callback<AdsApi.Credit>() {
            @Override
            public void success(AdsApi.Credit appInstalled, Response response) {
                // saveAppInstall runs before the caller's callback, which may be null.
                adsService.saveAppInstall(appToInstall);

                if (callback != null) {
                    callback.success(appInstalled, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    private void clearAppToInstall() {
        Preferences.putString(Preferences.Key.APP_TO_INSTALL_RATE, null);
        Preferences.putString(Preferences.Key.APP_TO_INSTALL_PACKAGE, null);
    }

    public interface OnGiveMinutesListener {

        void onGiveMinutes();

    }

}
