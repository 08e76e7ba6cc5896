/*
 * Looks up the operator and country of an E.164 number, either fresh with no cache header or from
 * cache with a stale limit of eight weeks.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class PhoneNumberService extends ServiceFactory {
    /**
     * In seconds this is 4838400.
     */
    private static final int MAX_STALE_CACHE = 60 * 60 * 24 * 7 * 8; // 8 weeks

    private final PhoneNumberApi phoneNumberApi;

    public PhoneNumberService(Context context) {
        super(context);
        this.phoneNumberApi = makeAuthenticateBuilder()
                .build()
                .create(PhoneNumberApi.class);
    }

    public void consultOperatorAndCountry(String e164, Callback<PhoneNumberApi.ConsultResponse> consultResponseCallback) {
        phoneNumberApi.consultOperatorAndCountry(null, e164, consultResponseCallback);
    }

    /**
     * Unlike the ConsultService cache methods, this makes only one request, so the callback runs
     * once with whatever the cache header yields.
     */
    public void consultOperatorAndCountryFromCache(String e164, Callback<PhoneNumberApi.ConsultResponse> consultResponseCallback) {
        phoneNumberApi.consultOperatorAndCountry(ServiceFactory.getCacheControlUseCache(MAX_STALE_CACHE), e164, consultResponseCallback);
    }
}
