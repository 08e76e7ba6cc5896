/*
 * Declares one GET on /op/{e164} whose JSON answer holds the operator and country names of a
 * number. The Cache-Control header value is a parameter, so each call chooses its own caching.
 * Every response class carries both Gson and Jackson annotations with the same JSON names, so
 * either converter fills it.
 */
package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

/**
 * Api to get the operator and country of a phone number
 */

public interface PhoneNumberApi {

    @GET("/op/{e164}")
    void consultOperatorAndCountry(@Header("Cache-Control") String cache, @Path("e164") String e164, Callback<ConsultResponse> consultResponseCallback);

    /**
     * Unknown fields are ignored. A missing "operator" or "country" object leaves that getter
     * returning null, so callers check it before reading the name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class ConsultResponse {
        @SerializedName("operator")
        private Operator operator;

        @SerializedName("country")
        private Country country;

        @JsonProperty("operator")
        public Operator getOperator() {
            return operator;
        }

        @JsonProperty("operator")
        public void setOperator(Operator operator) {
            this.operator = operator;
        }

        @JsonProperty("country")
        public Country getCountry() {
            return country;
        }

        @JsonProperty("country")
        public void setCountry(Country country) {
            this.country = country;
        }

        /**
         * Operator and Country share one shape, a lone "name" field, and both ignore unknown
         * fields.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Operator {
            @SerializedName("name")
            private String name;

            @JsonProperty("name")
            public String getName() {
                return name;
            }

            @JsonProperty("name")
            public void setName(String name) {
                this.name = name;
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Country {
            @SerializedName("name")
            private String name;

            @JsonProperty("name")
            public String getName() {
                return name;
            }

            @JsonProperty("name")
            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
