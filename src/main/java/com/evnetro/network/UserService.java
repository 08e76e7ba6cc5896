/*
 * Wraps UserApi in ServiceFactory's authenticated adapter, using the Basic credentials stored when
 * this service was built. update forwards every argument unchanged.
 */
package com.evnetro.network;

import android.content.Context;

import retrofit.Callback;

public class UserService extends ServiceFactory {

    private final UserApi userApi;

    public UserService(Context context) {
        super(context);
        this.userApi = makeAuthenticateBuilder()
                .build()
                .create(UserApi.class);
    }

    public void update(String name, String pushToken, String age, String gender, Callback<UserApi.UpdateResponse> updateResponseCallback) {
        userApi.update(name, pushToken, age, gender, updateResponseCallback);
    }
}
