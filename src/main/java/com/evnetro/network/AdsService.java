/*
 * Records and checks which apps the current user has installed, under a Firebase node keyed by the
 * user's E.164 number, and forwards install reports to the ads REST client built from
 * makeAuthenticateBuilder. The Firebase path is fixed when the service is constructed, so an
 * existing instance does not see a later change of number.
 */
package com.evnetro.network;

import android.content.Context;

import com.firebase.client.Firebase;
import com.firebase.client.ValueEventListener;
import com.evnetro.R;
import com.evnetro.helpers.UserManager;

import retrofit.Callback;

public class AdsService extends ServiceFactory {

    private final AdsApi adsApi;
    private final Firebase appsChild;

    public AdsService(Context context) {
        super(context);
        this.adsApi = makeAuthenticateBuilder()
                .build()
                .create(AdsApi.class);

        this.appsChild = new Firebase(context.getString(R.string.firebase_url))
                .child("user").child(UserManager.getE164Number())
                .child("apps");
    }

    /**
     * Reads the app's flag once rather than listening for changes.
     */
    public void addChildEventListener(String appPackage, ValueEventListener valueEventListener) {
        appsChild.child(formatPackage(appPackage))
                .addListenerForSingleValueEvent(valueEventListener);
    }

    public void saveAppInstall(String appPackage) {
        appsChild.child(formatPackage(appPackage)).setValue(true);
    }

    public void sendAppInstall(String auth, float value, String uuid, Callback<AdsApi.Credit> creditCallback) {
        adsApi.sendAppInstall(auth, value, uuid, creditCallback);
    }

    /**
     * Firebase keys may not contain dots, so package names are stored with dashes: com.example.app
     * becomes com-example-app.
     */
    private String formatPackage(String appPackage) {
        return appPackage.replaceAll("\\.", "-");
    }
}
