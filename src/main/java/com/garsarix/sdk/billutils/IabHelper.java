/*
 * Binds to the Play Store's billing service and checks version 3 in-app support; a setup flag must
 * be true before purchase, inventory or consume calls run. A purchase takes two steps:
 * launchPurchaseFlow opens the store's buy screen and remembers the request code and listener. The
 * host activity must then pass its result to handleActivityResult, which verifies the signature
 * against the public key and builds the Purchase. Inventory queries and consumes each run on a new
 * thread and post their result through a main-looper Handler. dispose unbinds and clears the state
 * so startSetup can run again.
 */
package com.garsarix.sdk.billutils;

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

import com.android.vending.billing.IInAppBillingService;
import com.garsarix.sdk.utils.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3): setup, purchase, inventory and
 * consumption. Results reach the listeners on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 to 3 come from the billing service itself; the negative codes are made locally for
     * failures on this side, so they cannot clash with a service code.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Bundle keys and the item type used with the service's version 3 calls.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context context;
    private final String signatureBase64;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect and in dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * True only after the service reports version 3 in-app support; checkSetupDone tests it before
     * each public operation.
     */
    private boolean setupDone;
    private boolean debugLog;
    /**
     * requestCode and purchaseListener hold the one pending purchase flow; handleActivityResult
     * matches the code and then clears the listener, so each result is delivered once.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, so the binding and package lookups do not hold on to the
        // caller's activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) LogUtil.logWarning(msg);
    }

    public void startSetup(final SetupFinishedListener listener) {
        // Setup runs once per helper; dispose resets the flag so setup can run again.
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface wraps the binder in the AIDL proxy, and isBillingSupported with API
                // version 3 then decides whether setup succeeded.
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        setupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    // A RemoteException leaves setupDone false and reports the local code -1001.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug(result.toString());
                if (listener != null) listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared here; setupDone and serviceConn keep their
                // values.
                service = null;
            }
        };

        // The explicit package limits the bind to the Play Store. queryIntentServices first checks
        // that such a service exists, so a device without it gets code 3 at once instead of a bind
        // attempt.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        } else {
            // Cleared so that dispose does not unbind a connection that was never bound.
            serviceConn = null;
            if (listener != null) {
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    public void dispose() {
        setupDone = false;
        // Unbinds only if a bind was attempted; dropping the listener makes a later activity
        // result return false from handleActivityResult.
        if (serviceConn != null && context != null) context.unbindService(serviceConn);
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Asks the service for a buy intent for the SKU and passes extraData as the developer payload.
     * A non-OK code goes straight to the listener with no Purchase, and nothing is started.
     * Otherwise the request code and listener are stored before the intent is sent, because the
     * result comes back later through handleActivityResult. Send and remote failures are thrown as
     * IabException and are not given to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String extraData) throws IabException {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                if (listener != null) listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            throw new IabException(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.", e);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow", e);
        }
    }

    /**
     * Returns false when the code is not the pending one or no flow is pending, so the caller can
     * handle the result itself. The listener is taken and cleared first, so each flow gets one
     * callback whatever branch follows.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;

        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // A missing RESPONSE_CODE extra counts as OK, so the outcome then rests on resultCode and
        // on whether the data and signature are present.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Example: RESULT_OK with code 0 and a valid signature yields a Purchase; RESULT_CANCELED
        // yields code 1 and no Purchase; RESULT_OK with a non-zero code, or any other resultCode,
        // passes the service's code on.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            // The signature is checked against the constructor's public key before the JSON is
            // parsed, so a mismatched purchase never reaches the listener as a Purchase.
            if (!SignatureVerifier.verify(purchaseData, signature, signatureBase64)) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    /**
     * Each call starts its own thread. The inventory is filled on that thread and handed to the
     * listener even when the result is a failure, holding whatever pages were read before the
     * failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabException {
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through the owned in-app items: each call returns one page and a continuation token,
     * and the loop repeats until the token is null or empty. Items whose signature fails are
     * skipped without notice, and a non-OK code on any page returns that code at once.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are read in parallel, index i of one matching index i
            // of the other.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                if (SignatureVerifier.verify(purchaseDataList.get(i), signatureList.get(i), signatureBase64)) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Consumes by the purchase's token on a new thread; the service's code becomes the result with
     * the SKU in its message, and the listener gets the same Purchase back.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws IabException {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    /**
     * The Purchase argument is null on every failure path of launchPurchaseFlow and
     * handleActivityResult.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
