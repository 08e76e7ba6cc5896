/*
 * Builds RatingApi on ServiceFactory's authenticated adapter, whose Basic credentials are read
 * when this service is constructed. callback passes its arguments straight through.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class RatingService extends ServiceFactory {

    private final RatingApi ratingApi;

    public RatingService(Context context) {
        super(context);
        this.ratingApi = makeAuthenticateBuilder()
                .build()
                .create(RatingApi.class);
    }

    public void callback(int callId, float rating, Callback<RatingApi.CallbackResponse> callbackResponseCallback) {
        ratingApi.callback(callId, rating, callbackResponseCallback);
    }
}
