/*
 * Declares a single GET on /ref_code. The JSON "ref_code" string lands in GetRefCodeResponse,
 * whose field is annotated for both Gson and Jackson under the same name. Any other fields in the
 * answer are ignored.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Api to get the user's referral code
 */

public interface RefCodeApi {

    @GET("/ref_code")
    void get(Callback<GetRefCodeResponse> getRefCodeResponseCallback);

    @JsonIgnoreProperties(ignoreUnknown = true)
    class GetRefCodeResponse {
        @SerializedName("ref_code")
        private String refCode;

        @JsonProperty("ref_code")
        public String getRefCode() {
            return refCode;
        }

        @JsonProperty("ref_code")
        public void setRefCode(String refCode) {
            this.refCode = refCode;
        }
    }
}
