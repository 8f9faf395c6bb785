/*
 * Parses a purchase's JSON once, in the constructor, and keeps the raw text and signature next to
 * the fields read from it, so the getters only return fixed values. Keys missing from the JSON
 * come back as empty strings, not null, because optString is used.
 */
package com.galteren.android.core.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final String developerPayload;

    /**
     * Throws JSONException when the text is not a JSON object, so no Purchase is made from data
     * that cannot be parsed.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
        // Prefers "token"; when that key is absent it falls back to "purchaseToken", and to an
        // empty string when neither is present.
        purchaseToken = json.optString("token", json.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
