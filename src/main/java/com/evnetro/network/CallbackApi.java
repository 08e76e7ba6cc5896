/*
 * Declares the REST calls that place, poll and cancel a phone callback identified by a numeric
 * call id, plus the JSON shape returned for each. The request call returns the call_id that status
 * and cancel then put into their URL paths. Classes nested in an interface are implicitly public
 * and static, so both Gson and Jackson can create them without an outer instance. Each class maps
 * its keys through @SerializedName for Gson and @JsonProperty for Jackson.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.evnetro.models.PromocodeResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Api for phone requests: request, cancel and status
 */

public interface CallbackApi {

    /**
     * Form-encoded POST to /wcb; each argument becomes one form field named as in its annotation,
     * with the integers sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/wcb")
    void request(@Field("ani") String e164Ani, @Field("dest") String e164Dest, @Field("promocode") String promoCode, @Field("firstleg") int firstLeg, @Field("fare_mode") int fareMode, Callback<RequestResponse> requestResponseCallback);

    @GET("/wcb/{call_id}")
    void status(@Path("call_id") int callId, Callback<StatusResponse> statusResponseCallback);

    @DELETE("/wcb/{call_id}")
    void cancel(@Path("call_id") int callId, Callback<CancelResponse> cancelResponseCallback);

    /**
     * Result of placing a callback. balance and callId are primitives, so a response lacking
     * either key leaves them at 0. promocode is parsed as a nested PromocodeResponse object, and
     * warMsg may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class RequestResponse {
        @SerializedName("balance")
        private int balance;

        @SerializedName("call_id")
        private int callId;

        @SerializedName("promocode")
        private PromocodeResponse promocode;

        @SerializedName("war_msg")
        private String warMsg;

        @JsonProperty("balance")
        public int getBalance() {
            return balance;
        }

        @JsonProperty("balance")
        public void setBalance(int balance) {
            this.balance = balance;
        }

        @JsonProperty("call_id")
        public int getCallId() {
            return callId;
        }

        @JsonProperty("call_id")
        public void setCallId(int callId) {
            this.callId = callId;
        }

        @JsonProperty("war_msg")
        public String getWarMsg() {
            return warMsg;
        }

        @JsonProperty("war_msg")
        public void setWarMsg(String warMsg) {
            this.warMsg = warMsg;
        }

        @JsonProperty("promocode")
        public PromocodeResponse getPromocode() {
            return promocode;
        }

        @JsonProperty("promocode")
        public void setPromocode(PromocodeResponse promocode) {
            this.promocode = promocode;
        }
    }

    /**
     * Every field here, including call_id, is read as a String, unlike the int call_id in
     * RequestResponse, so a numeric id arrives as text; any key absent from the response stays
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class StatusResponse {

        @SerializedName("call_id")
        private String callId;

        @SerializedName("call_status")
        private String callStatus;

        @SerializedName("call_timestamp")
        private String callTimestamp;

        @SerializedName("dest")
        private String dest;

        @JsonProperty("dest")
        public String getDest() {
            return dest;
        }

        @JsonProperty("dest")
        public void setDest(String dest) {
            this.dest = dest;
        }

        @JsonProperty("call_id")
        public String getCallId() {
            return callId;
        }

        @JsonProperty("call_id")
        public void setCallId(String callId) {
            this.callId = callId;
        }

        @JsonProperty("call_status")
        public String getCallStatus() {
            return callStatus;
        }

        @JsonProperty("call_status")
        public void setCallStatus(String callStatus) {
            this.callStatus = callStatus;
        }

        @JsonProperty("call_timestamp")
        public String getCallTimestamp() {
            return callTimestamp;
        }

        @JsonProperty("call_timestamp")
        public void setCallTimestamp(String callTimestamp) {
            this.callTimestamp = callTimestamp;
        }
    }

    /**
     * Result of a cancel. The key Authorization is matched with its capital A, and both booleans
     * default to false when their keys are absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CancelResponse {
        @SerializedName("return")
        private String returning;

        @SerializedName("Authorization")
        private boolean authorization;

        @SerializedName("status")
        private boolean status;

        /**
         * The JSON key return is a Java keyword, so the field and accessors use returning instead.
         */
        @JsonProperty("return")
        public String getReturning() {
            return returning;
        }

        @JsonProperty("return")
        public void setReturning(String returning) {
            this.returning = returning;
        }

        @JsonProperty("Authorization")
        public boolean getAuthorization() {
            return authorization;
        }

        @JsonProperty("Authorization")
        public void setAuthorization(boolean authorization) {
            this.authorization = authorization;
        }

        @JsonProperty("status")
        public boolean getStatus() {
            return status;
        }

        @JsonProperty("status")
        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
