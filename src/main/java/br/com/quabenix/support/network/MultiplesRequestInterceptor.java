/*
 * Retrofit interceptor that runs a list of other interceptors on each request, so several can be
 * combined where a builder accepts only one.
 */
package br.com.quabenix.support.network;

import java.util.ArrayList;

import retrofit.RequestInterceptor;

public class MultiplesRequestInterceptor implements RequestInterceptor {

    private final ArrayList<RequestInterceptor> requestInterceptors = new ArrayList<>();

    @Override
    public void intercept(RequestFacade request) {
        // Runs them in insertion order. An interceptor added twice runs twice, and
        // removeRequestInterceptor drops only its first occurrence.
        for (RequestInterceptor requestInterceptor : this.requestInterceptors) {
            requestInterceptor.intercept(request);
        }
    }

    public void addRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptors.add(requestInterceptor);
    }

    public void removeRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptors.remove(requestInterceptor);
    }

    public void clear() {
        this.requestInterceptors.clear();
    }
}
