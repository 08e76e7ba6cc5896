/*
 * Declares the GET calls that fetch a phone number's call history and its balance figures, each
 * addressed by the E.164 number in the path. The first parameter becomes a Cache-Control request
 * header, so a caller can choose per call between a cached reply and a fresh one.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.evnetro.models.CallRegister;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

/**
 * Api to get history and credits
 */

public interface ConsultApi {

    /**
     * Passing null for cache leaves the Cache-Control header off, which is how the services ask
     * for a normal network fetch.
     */
    @GET("/bh/{e164}")
    void history(@Header("Cache-Control") String cache, @Path("e164") String e164, Callback<HistoryResponse> historyResponseCallback);

    @GET("/bb/{e164}")
    void credits(@Header("Cache-Control") String cache, @Path("e164") String e164, Callback<CreditsResponse> consultResponseCallback);

    /**
     * callRegisters is null, not empty, when the response has no history key; each element is
     * mapped as a CallRegister.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class HistoryResponse {
        @SerializedName("history")
        private List<CallRegister> callRegisters;

        @JsonProperty("history")
        public List<CallRegister> getCallRegisters() {
            return callRegisters;
        }

        @JsonProperty("history")
        public void setCallRegisters(List<CallRegister> history) {
            this.callRegisters = history;
        }
    }

    /**
     * All four amounts are floats that default to 0 when their keys are missing; minutes_2x is
     * exposed as minutesEconomy.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class CreditsResponse {

        @SerializedName("balance")
        private float balance;

        @SerializedName("credit_limit")
        private float creditLimit;

        @SerializedName("minutes")
        private float minutes;

        @SerializedName("minutes_2x")
        private float minutesEconomy;

        @JsonProperty("balance")
        public float getBalance() {
            return balance;
        }

        @JsonProperty("balance")
        public void setBalance(float balance) {
            this.balance = balance;
        }

        @JsonProperty("credit_limit")
        public float getCreditLimit() {
            return creditLimit;
        }

        @JsonProperty("credit_limit")
        public void setCreditLimit(float creditLimit) {
            this.creditLimit = creditLimit;
        }

        @JsonProperty("minutes")
        public float getMinutes() {
            return minutes;
        }

        @JsonProperty("minutes")
        public void setMinutes(float minutes) {
            this.minutes = minutes;
        }

        @JsonProperty("minutes_2x")
        public float getMinutesEconomy() {
            return minutesEconomy;
        }

        @JsonProperty("minutes_2x")
        public void setMinutesEconomy(float minutesEconomy) {
            this.minutesEconomy = minutesEconomy;
        }
    }
}
