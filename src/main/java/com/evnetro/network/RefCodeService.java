/*
 * Creates RefCodeApi from ServiceFactory's authenticated builder, with the user's credentials read
 * at construction, and forwards get with its callback unchanged.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class RefCodeService extends ServiceFactory {

    private final RefCodeApi refCodeApi;

    public RefCodeService(Context context) {
        super(context);
        this.refCodeApi = makeAuthenticateBuilder()
                .build()
                .create(RefCodeApi.class);
    }

    public void get(Callback<RefCodeApi.GetRefCodeResponse> getRefCodeResponseCallback) {
        refCodeApi.get(getRefCodeResponseCallback);
    }
}
