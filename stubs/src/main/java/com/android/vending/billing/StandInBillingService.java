// Stand-in for the store app's billing service (the other end of IInAppBillingService). It answers
// as a store would for a user who has paid nothing: billing is supported, nothing is owned, no
// product has details, and every purchase flow is refused (the user cancels, as no payment can be
// made). Only a test's own call to setPurchase makes it report an owned item.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** sku -> {purchase JSON, signature}; set only by tests. */
    private static final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

    /** For tests only: records an owned item with its purchase JSON and signature. */
    public static synchronized void setPurchase(String sku, String purchaseJson, String signature) {
        purchases.put(sku, new String[] {purchaseJson, signature});
    }

    /** For tests only: forgets every owned item. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? RESULT_OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        // The skus asked for are ignored, and the list is always empty. The store would list
        // details for each known sku.
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        // No BUY_INTENT is ever returned. For an unowned sku the store would answer 0 and include
        // one.
        bundle.putInt("RESPONSE_CODE", purchases.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> entry : purchases.entrySet()) {
            skus.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
