/*
 * Declares one form-encoded POST to /rate that sends a call id and a rating. The empty
 * CallbackResponse ignores every JSON field, so only success or failure reaches the callback.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Api for rating a callback call
 */

public interface RatingApi {

    @FormUrlEncoded
    @POST("/rate")
    void callback(@Field("call_id") int callId, @Field("rating") float rating, Callback<CallbackResponse> callbackResponseCallback);

    @JsonIgnoreProperties(ignoreUnknown = true)
    class CallbackResponse {
    }
}
