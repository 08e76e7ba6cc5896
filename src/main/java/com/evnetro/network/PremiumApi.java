/*
 * Declares the form-encoded POSTs that send a store purchase to the server. A product claim sends
 * the product id, order id and purchase token, while a subscription claim sends only the product
 * id and token. Both replies share ClaimResponse, which holds a tracking id and an error message.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Api for claiming purchases: products and subscriptions
 */

public interface PremiumApi {

    @FormUrlEncoded
    @POST("/claim_prod")
    void claimProduct(@Field("productId") String productId, @Field("orderId") String orderId, @Field("purchaseToken") String purchaseToken, Callback<ClaimResponse> callback);

    @FormUrlEncoded
    @POST("/claim_subs")
    void claimSubscription(@Field("productId") String productId, @Field("purchaseToken") String purchaseToken, Callback<ClaimResponse> callback);

    /**
     * Both fields are strings left null when their keys are absent; Jackson skips any other key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ClaimResponse {
        @SerializedName("trk_id")
        private String trkId;

        @SerializedName("err_msg")
        private String errorMessage;

        @JsonProperty("trk_id")
        public String getTrkId() {
            return trkId;
        }

        @JsonProperty("trk_id")
        public void setTrkId(String trkId) {
            this.trkId = trkId;
        }

        @JsonProperty("err_msg")
        public String getErrorMessage() {
            return errorMessage;
        }

        @JsonProperty("err_msg")
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

}
