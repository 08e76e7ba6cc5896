/*
 * Describes the two-step sign-up. The request call posts the phone number, name and referral code
 * and gets back a registration request id. The confirm call puts that id in the URL, together with
 * the SMS code, to obtain an auth key. Each response class carries both Gson and Jackson
 * annotations, so either converter maps the same JSON keys.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Api for registration process: sign up and confirm
 */

public interface AuthenticationApi {

    @FormUrlEncoded
    @POST("/reg")
    void request(@Field("e164") String e164, @Field("name") String name, @Field("ref_code") String refCode, Callback<RequestResponse> requestResponseCallback);

    @FormUrlEncoded
    @POST("/reg/{reg_request_id}")
    void confirm(@Path("reg_request_id") int regRequestId, @Field("reg_auth_code") int authSMSCode, Callback<ConfirmationResponse> confirmationResponseCallback);

    /**
     * Ignoring unknown properties keeps Jackson from failing when the server adds fields; if
     * reg_request_id is missing, requestId stays 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class RequestResponse {
        @SerializedName("reg_request_id")
        private int requestId;

        @JsonProperty("reg_request_id")
        public int getRequestId() {
            return requestId;
        }

        @JsonProperty("reg_request_id")
        public void setRequestId(int requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * authKey stays null when the response has no auth_key field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ConfirmationResponse {
        @SerializedName("auth_key")
        private String authKey;

        @JsonProperty("auth_key")
        public String getAuthKey() {
            return authKey;
        }

        @JsonProperty("auth_key")
        public void setAuthKey(String authKey) {
            this.authKey = authKey;
        }
    }
}
