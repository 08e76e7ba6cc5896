/*
 * Wraps ConsultApi with a plain fetch and a cache-then-network variant for both credits and
 * history. The cache variant uses a stale limit chosen per data type.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class ConsultService extends ServiceFactory {
    /**
     * Stale limits are in seconds: credits allow 604800 and history 1209600.
     */
    private static final int MAX_STALE_CACHE_CREDITS = 60 * 60 * 24 * 7; // one week
    private static final int MAX_STALE_CACHE_HISTORY = 60 * 60 * 24 * 14; // two weeks

    private final ConsultApi consultApi;

    public ConsultService(Context context) {
        super(context);
        this.consultApi = makeAuthenticateBuilder()
                .build()
                .create(ConsultApi.class);
    }

    public void credits(String e164, Callback<ConsultApi.CreditsResponse> consultResponseCallback) {
        consultApi.credits(null, e164, consultResponseCallback);
    }

    /**
     * Fires two requests with the same callback: the first carries the cache header and the second
     * none. The callback runs once for each request, so the caller must accept a second, possibly
     * fresher, result.
     */
    public void creditsWithCache(String e164, Callback<ConsultApi.CreditsResponse> consultResponseCallback) {
        consultApi.credits(ServiceFactory.getCacheControlUseCache(MAX_STALE_CACHE_CREDITS), e164, consultResponseCallback);
        consultApi.credits(null, e164, consultResponseCallback);
    }

    public void history(String e164, Callback<ConsultApi.HistoryResponse> historyResponseCallback) {
        consultApi.history(null, e164, historyResponseCallback);
    }

    public void historyWithCache(String e164, Callback<ConsultApi.HistoryResponse> historyResponseCallback) {
        consultApi.history(ServiceFactory.getCacheControlUseCache(MAX_STALE_CACHE_HISTORY), e164, historyResponseCallback);
        consultApi.history(null, e164, historyResponseCallback);
    }

    public ConsultApi getConsultApi() {
        return consultApi;
    }
}
