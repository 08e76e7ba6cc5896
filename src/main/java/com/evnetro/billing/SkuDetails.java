package com.evnetro.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing (title, price) as the billing service reports it in JSON.
 */
public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;

    SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        price = object.optString("price");
        title = object.optString("title");
    }

    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
