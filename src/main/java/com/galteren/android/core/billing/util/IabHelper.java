/*
 * startSetup binds to the store service and, once connected, checks in-app support (required) and
 * subscription support (optional) before marking setup done. launchPurchaseFlow and
 * queryInventoryAsync call checkSetupDone first. A purchase flow records its request code, item
 * type and listener, so handleActivityResult can match the store screen's result, parse it and
 * verify its signature. queryInventoryAsync pages through owned purchases on a worker thread and
 * keeps only verified ones. dispose unbinds and sets a flag that late callbacks check.
 */
package com.galteren.android.core.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The app's client of the store's in-app billing service (API version 3). It binds to the store's
 * service, starts purchase flows, checks the store's signature on every purchase it reports (with
 * the app's public key), and reads what the user owns. Setup must finish before any other call.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // Store response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Codes the billing service returns in RESPONSE_CODE; 2 has no constant here, but
     * getResponseDesc still describes it.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // This helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Negative codes belong to the helper and are kept apart from the store's non-negative ones.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Item types passed to the service; subs works only when setup found subscription support.
     */
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * setPackage limits the bind intent to the store's package, so a service from another app
     * answering the same action is not bound.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    private final Context context;
    private final String signatureBase64;
    /**
     * Posts setup and inventory results to the main thread, whatever thread produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Becomes true only after the in-app support check passes; dispose clears it again.
     */
    private boolean setupDone = false;
    private boolean subscriptionsSupported = false;
    private boolean disposed = false;

    // State of the purchase flow in progress
    private int requestCode;
    /**
     * Set together with requestCode and purchaseListener when a purchase screen is launched, so
     * the result can be tied to its item type.
     */
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * @param base64PublicKey the app's public key (X.509, base64), used to check the store's
     *                        signature on each purchase
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept because binding and unbinding must use the same context,
        // and it outlives the calling screen.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the store's billing service and reports the outcome to the listener on the main
     * thread. A device without the service gets BILLING_UNAVAILABLE.
     *
     * @throws IllegalStateException if setup already finished or the helper was disposed
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(STORE_PACKAGE);
        // Checking for a matching service first reports BILLING_UNAVAILABLE without attempting a
        // bind.
        List<?> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            // Posted rather than called directly, so the listener never runs inside startSetup
            // itself; a failed bind below is reported the same way.
            postSetupResult(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A helper disposed before the connection arrives reports nothing.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    String packageName = context.getPackageName();
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    // In-app support is required: any non-OK answer becomes the setup result, and
                    // setupDone stays false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK answer only disables the subs
                    // type, and setup still succeeds.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    setupDone = true;
                } catch (RemoteException e) {
                    // A RemoteException from either check ends setup with
                    // IABHELPER_REMOTE_EXCEPTION.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped; setupDone and subscriptionsSupported keep their
                // values.
                service = null;
            }
        };
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // The connection is forgotten when the bind fails, so dispose does not try to unbind
            // it.
            serviceConnection = null;
            postSetupResult(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void postSetupResult(final OnIabSetupFinishedListener listener, final IabResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Asks the store for a purchase flow. When the store refuses, the listener hears it at once
     * with a null purchase; otherwise the store's screen is launched and the outcome arrives
     * through {@link #handleActivityResult}.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before setup has finished or after dispose.
        checkSetupDone("launchPurchaseFlow");
        // A subscription purchase on a store without subscription support is refused here, without
        // asking the service.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            // A missing code counts as OK; see getResponseCode.
            int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The flow state is stored before the store screen starts, because its result comes
            // back later through the activity's onActivityResult and must be handed to
            // handleActivityResult.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is reported to the listener with a null purchase.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the store screen's result for the purchase flow started with the same request code.
     * A purchase is passed on only when the store's signature on it checks out.
     *
     * @return true if the result belonged to the purchase flow and was handled here
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that the result belongs to another request code, or
        // that no flow is waiting.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is taken and cleared first, so one flow gets one answer and a repeated
        // result is not handled here.
        purchaseListener = null;
        // A null intent is reported as a bad response before the result code is checked.
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs both the activity result and the store's code to be OK. The purchase data
        // and the signature must then be present, parse as JSON and pass verification, in that
        // order.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                // When the signature fails, the parsed purchase still goes to the listener, with
                // the VERIFICATION_FAILED code.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // The screen finished but the store reported an error code, which is passed on
            // unchanged.
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the user's owned items (those with a valid store signature) on a background thread and
     * reports them on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The check runs on the caller's thread, so a helper that is not set up throws there
        // rather than on the worker.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                // Starts as success and is replaced by the first error.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    // Subscriptions are read only when the in-app read succeeded and the store
                    // supports them; after an error the inventory holds what was read before it.
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A helper disposed while the query ran drops the result.
                        if (!disposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // The store returns owned items in pages; each page's continuation token asks for the next
        // one, and a null or empty token ends the loop.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(owned.get("RESPONSE_CODE"));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); ++i) {
                // The data and signature lists pair up by index; an item whose signature fails is
                // logged and left out.
                if (verifyPurchase(signatureBase64, data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification failed; not adding item.");
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Unbinds from the store; the helper cannot be used afterwards. */
    public void dispose() {
        // Cleared first so checkSetupDone rejects any further call.
        setupDone = false;
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Billing service was not bound.", e);
            }
        }
        disposed = true;
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Examples: null gives 0 (OK), Long 7 gives 7, and any other type, such as a String, gives
     * IABHELPER_BAD_RESPONSE.
     */
    private static int getResponseCode(Object o) {
        if (o == null) {
            // The store leaves the code out when it is OK
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only when the purchase data carries a valid SHA1withRSA signature made with the key
     * matching the given public key; missing data, key or signature never pass.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null or empty data, key or signature fails without reaching the crypto classes.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from base64 and read as an X.509 RSA public key; the signed text
            // is checked as its UTF-8 bytes.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as bad base64, a malformed key or a missing algorithm, counts as
            // not verified.
            Log.w(TAG, "Purchase signature could not be verified.", e);
            return false;
        }
    }

    /** A readable description of a store or helper response code. */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case 2: return "2:Unknown";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_UNKNOWN_ERROR: return "-1008:Unknown error";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "-1009:Subscriptions not available";
            // Unknown codes keep their number, so 9 gives "9:Unknown IAB Helper Error".
            default: return code + ":Unknown IAB Helper Error";
        }
    }
}
