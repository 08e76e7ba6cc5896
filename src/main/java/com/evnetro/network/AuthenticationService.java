/*
 * Builds an AuthenticationApi client from the inherited builder and forwards sign-up calls
 * unchanged. Callers run request first, then pass its request id, along with the SMS code, to
 * confirm.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class AuthenticationService extends ServiceFactory {

    private final AuthenticationApi authenticationApi;

    public AuthenticationService(Context context) {
        super(context);
        this.authenticationApi = makeAuthenticateBuilder()
                .build()
                .create(AuthenticationApi.class);
    }

    public void request(String e164, String name, String refCode, Callback<AuthenticationApi.RequestResponse> requestResponseCallback) {
        authenticationApi.request(e164, name, refCode, requestResponseCallback);
    }

    public void confirm(int regRequestId, int authSMSCode, Callback<AuthenticationApi.ConfirmationResponse> confirmationResponseCallback) {
        authenticationApi.confirm(regRequestId, authSMSCode, confirmationResponseCallback);
    }

}
