/*
 * Builds a CallbackApi client once from the inherited builder and forwards each call unchanged.
 * Callers use the call id from request's response for later status and cancel calls.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class CallbackService extends ServiceFactory {

    private final CallbackApi callbackApi;

    public CallbackService(Context context) {
        super(context);
        this.callbackApi = makeAuthenticateBuilder()
                .build()
                .create(CallbackApi.class);
    }

    public void request(String e164Ani, String e164Dest, String promoCode, int firstLeg, int fareMode, Callback<CallbackApi.RequestResponse> requestResponseCallback) {
        callbackApi.request(e164Ani, e164Dest, promoCode, firstLeg, fareMode, requestResponseCallback);
    }

    public void status(int callId, Callback<CallbackApi.StatusResponse> statusResponseCallback) {
        callbackApi.status(callId, statusResponseCallback);
    }

    public void cancel(int callId, Callback<CallbackApi.CancelResponse> cancelResponseCallback) {
        callbackApi.cancel(callId, cancelResponseCallback);
    }
}
