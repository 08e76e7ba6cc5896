package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Api for updating the user's data: name, push token, age and gender
 */

public interface UserApi {

    @FormUrlEncoded
    @POST("/user")
    void update(@Field("name") String name, @Field("push_token") String pushToken, @Field("age") String age, @Field("gender") String gender, Callback<UpdateResponse> updateResponseCallback);

    @JsonIgnoreProperties(ignoreUnknown = true)
    class UpdateResponse {
    }
}
