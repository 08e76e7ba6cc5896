/*
 * Sends the user's position through LocationApi. A numeric overload converts the values to text,
 * then delegates to the string overload that makes the call.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class LocationService extends ServiceFactory {

    private final LocationApi locationApi;

    public LocationService(Context context) {
        super(context);

        this.locationApi = makeAuthenticateBuilder()
                .build()
                .create(LocationApi.class);
    }

    /**
     * String.valueOf keeps Java's number formatting, so 0.00001 is sent as 1.0E-5 rather than as
     * plain decimals.
     */
    public void send(double latitude, double longitude, float accuracy, Callback<LocationApi.SendResponse> sendResponseCallback) {
        send(String.valueOf(latitude), String.valueOf(longitude), String.valueOf(accuracy), sendResponseCallback);
    }

    public void send(String latitude, String longitude, String accuracy, Callback<LocationApi.SendResponse> sendResponseCallback) {
        locationApi.send(latitude, longitude, accuracy, sendResponseCallback);
    }
}
