/*
 * Parses a product listing's JSON in the constructor, keeping the raw text for toString and the
 * id, title and price as read; missing keys become empty strings through optString.
 */
package com.galteren.android.core.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as the store describes it (id, title, price).
 */
public class SkuDetails {
    private final String itemType;
    private final String json;
    private final String sku;
    private final String title;
    private final String price;

    /**
     * Throws JSONException on text that is not a JSON object; the price is kept as the store's
     * text, not as a number.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + itemType + "):" + json;
    }
}
