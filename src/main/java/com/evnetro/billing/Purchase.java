/*
 * Parses one purchase's JSON into final fields. Missing keys become an empty string or 0 through
 * the opt getters, so only text that is not valid JSON throws.
 */
package com.evnetro.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: read from its JSON.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String token;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        // The SKU comes from productId, and Inventory keys purchases by it.
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        purchaseState = json.optInt("purchaseState");
        // Uses token if present, then purchaseToken, and otherwise an empty string; consumeAsync
        // sends this value.
        token = json.optString("token", json.optString("purchaseToken"));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }
}
