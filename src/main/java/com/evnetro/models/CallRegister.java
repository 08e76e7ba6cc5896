/*
 * Call record stored in Realm and read from JSON with upper-case keys, either by Gson through the
 * fields or by Jackson through the accessors.
 */
package com.evnetro.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.gson.annotations.SerializedName;
import com.evnetro.models.deserializers.DateDeserializer;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Jackson skips keys that have no matching property instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallRegister extends RealmObject {

    @SerializedName("ACCOUNT")
    private String account;

    @SerializedName("ANI")
    private String ani;

    @SerializedName("DEST")
    private String dest;

    /**
     * The start time is the Realm primary key, so two records with the same start time cannot be
     * stored as separate objects. Jackson reads it through DateDeserializer; Gson ignores that
     * annotation and reads the raw value as a Long.
     */
    @SerializedName("START_DATE_TIME")
    @JsonDeserialize(using = DateDeserializer.class)
    @PrimaryKey
    private Long startDateTime;

    /**
     * Connect and disconnect times are boxed Longs, so each is null when its key is absent.
     */
    @SerializedName("CONNECT_DATE_TIME")
    @JsonDeserialize(using = DateDeserializer.class)
    private Long connectDateTime;

    @SerializedName("DISCONNECT_DATE_TIME")
    @JsonDeserialize(using = DateDeserializer.class)
    private Long disconnectDateTime;

    /**
     * A primitive, so an absent DURATION leaves 0.
     */
    @SerializedName("DURATION")
    private int duration;

    /**
     * Quantity and amount are floats, so values such as 0.1 are held only approximately.
     */
    @SerializedName("QUANTITY")
    private float quantity;

    @SerializedName("AMOUNT")
    private float amount;

    @SerializedName("CURRENCY")
    private String currency;

    @SerializedName("DESCRIPTION")
    private String description;

    @JsonProperty("ACCOUNT")
    public String getAccount() {
        return account;
    }

    @JsonProperty("ACCOUNT")
    public void setAccount(String account) {
        this.account = account;
    }

    @JsonProperty("ANI")
    public String getAni() {
        return ani;
    }

    @JsonProperty("ANI")
    public void setAni(String ani) {
        this.ani = ani;
    }

    @JsonProperty("DEST")
    public String getDest() {
        return dest;
    }

    @JsonProperty("DEST")
    public void setDest(String dest) {
        this.dest = dest;
    }

    /**
     * Returns null until a start time is set, as with a record built by new.
     */
    @JsonProperty("START_DATE_TIME")
    public Long getStartDateTime() {
        return startDateTime;
    }

    /**
     * Realm rejects a change to the primary key once the object is managed, so set it before
     * storing.
     */
    @JsonProperty("START_DATE_TIME")
    public void setStartDateTime(Long startDateTime) {
        this.startDateTime = startDateTime;
    }

    @JsonProperty("CONNECT_DATE_TIME")
    public Long getConnectDateTime() {
        return connectDateTime;
    }

    @JsonProperty("CONNECT_DATE_TIME")
    public void setConnectDateTime(Long connectDateTime) {
        this.connectDateTime = connectDateTime;
    }

    @JsonProperty("DISCONNECT_DATE_TIME")
    public Long getDisconnectDateTime() {
        return disconnectDateTime;
    }

    @JsonProperty("DISCONNECT_DATE_TIME")
    public void setDisconnectDateTime(Long disconnectDateTime) {
        this.disconnectDateTime = disconnectDateTime;
    }

    @JsonProperty("DESCRIPTION")
    public String getDescription() {
        return description;
    }

    @JsonProperty("DESCRIPTION")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("DURATION")
    public int getDuration() {
        return duration;
    }

    @JsonProperty("DURATION")
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @JsonProperty("QUANTITY")
    public float getQuantity() {
        return quantity;
    }

    @JsonProperty("QUANTITY")
    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    /**
     * Returned as parsed, with no rounding applied.
     */
    @JsonProperty("AMOUNT")
    public float getAmount() {
        return amount;
    }

    @JsonProperty("AMOUNT")
    public void setAmount(float amount) {
        this.amount = amount;
    }

    @JsonProperty("CURRENCY")
    public String getCurrency() {
        return currency;
    }

    /**
     * Stored as received, with no check against any list of codes.
     */
    @JsonProperty("CURRENCY")
    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
