/*
 * Error body of an API response. Gson maps it through the fields and Jackson through the
 * accessors, both using the same keys.
 */
package com.evnetro.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties
public class BasicApiErrorResponse {
    @SerializedName("err_code")
    private int errorCode;
    @SerializedName("err_msg")
    private String errorMessage;
    @SerializedName("promocode")
    private PromocodeResponse promocode;
    @SerializedName("balance")
    private float balance = -1;

    @JsonProperty("balance")
    public float getBalance() {
        return balance;
    }

    @JsonProperty("balance")
    public void setBalance(float balance) {
        this.balance = balance;
    }

    @JsonProperty("err_code")
    public int getErrorCode() {
        return errorCode;
    }

    @JsonProperty("err_code")
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @JsonProperty("err_msg")
    public String getErrorMessage() {
        return errorMessage;
    }

    @JsonProperty("err_msg")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @JsonProperty("promocode")
    public PromocodeResponse getPromocode() {
        return promocode;
    }

    @JsonProperty("promocode")
    public void setPromocode(PromocodeResponse promocode) {
        this.promocode = promocode;
    }

    @Override
    public String toString() {
        // Only the code and message are shown; promocode and balance are left out.
        return String.format("Code: %d / Message: %s", errorCode, errorMessage);
    }
}
