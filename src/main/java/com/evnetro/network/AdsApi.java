/*
 * Declares one form-encoded POST to /app_install that sends the auth, value and uuid fields. The
 * empty Credit class ignores unknown JSON, so any answer body parses.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Api for crediting rewarded app installs and surveys
 */

public interface AdsApi {

    @FormUrlEncoded
    @POST("/app_install")
    void sendAppInstall(@Field("auth") String auth, @Field("value") float value, @Field("uuid") String uuid, Callback<Credit> creditCallback);

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Credit {
    }
}
