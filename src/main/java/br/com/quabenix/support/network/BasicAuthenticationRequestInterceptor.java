/*
 * Retrofit interceptor that adds an HTTP Basic Authorization header and an Accept:
 * application/json header to every request.
 */
package br.com.quabenix.support.network;

import android.util.Base64;

import retrofit.RequestInterceptor;

public class BasicAuthenticationRequestInterceptor implements RequestInterceptor {

    private final String authorization;

    public BasicAuthenticationRequestInterceptor(String user, String password) {
        // The header is built once here. The bytes use the platform default charset, and NO_WRAP
        // keeps the Base64 text on one line.
        byte[] credentials = (user + ":" + password).getBytes();
        this.authorization = "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", authorization);
        request.addHeader("Accept", "application/json");
    }

}
