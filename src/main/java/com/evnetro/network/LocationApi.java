/*
 * Declares the form-encoded POST that uploads the device's latitude, longitude and accuracy as
 * text fields. The reply carries nothing the app reads, so SendResponse has no fields and ignores
 * every key.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Api for sending user location
 */

public interface LocationApi {

    @FormUrlEncoded
    @POST("/geodata")
    void send(@Field("latitude") String latitude, @Field("longitude") String longitude, @Field("accuracy") String accuracy, Callback<SendResponse> sendResponseCallback);

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SendResponse {
    }
}
