package com.evnetro.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnetro.R;
import com.evnetro.network.UserApi;
import com.evnetro.network.UserService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Gets this device's push token and sends it to the server as the user's push_token, so the server
 * can send GcmListenerService the messages about earned minutes. MainActivity starts it on every
 * initObjects of a signed-up user.
 */
public class GcmRegistrationIntentService extends IntentService {

    private static final String TAG = "GcmRegistration";

    public GcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // Null fields are left out of the request, so only the token changes.
            new UserService(this).update(null, token, null, null, new Callback<UserApi.UpdateResponse>() {
                @Override
                public void success(UserApi.UpdateResponse updateResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "update push token", error);
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "getToken", e);
        }
    }
}
