package com.galteren.android.core.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the store reports for this user: owned purchases and product listings, each by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * Package-private, so only this package fills an inventory.
     */
    Inventory() {
    }

    /** The listing of the given product, or null if the store returned none. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /** The user's purchase of the given product, or null if the user does not own it. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * A second listing with the same SKU replaces the earlier one.
     */
    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    /**
     * A second purchase with the same SKU replaces the earlier one.
     */
    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
