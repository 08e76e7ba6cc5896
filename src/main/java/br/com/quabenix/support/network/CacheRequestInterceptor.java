/*
 * Retrofit interceptor that, through a Cache-Control header on every request, asks for a cached
 * response only and accepts one that is stale by up to maxCacheAge seconds.
 */
package br.com.quabenix.support.network;

import retrofit.RequestInterceptor;

public class CacheRequestInterceptor implements RequestInterceptor {

    private final int maxCacheAge;

    public CacheRequestInterceptor(int maxCacheAge) {
        this.maxCacheAge = maxCacheAge;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxCacheAge);
    }

}
