/*
 * Stand-in for Google Play's billing service (a device service, not to be had here). It answers
 * every purchase as unpaid: the buy screen comes back cancelled. Only approveNextPurchase(), a
 * test's own call, lets the next one purchase go through; that purchase is then owned until it is
 * consumed. The host registers it as the device's billing service and hands the buy screen's
 * answer (answerPurchase) back to the activity, as Play's own screen would.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ERROR = 6,
            RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean approveNext;
    private String pendingPackage, pendingSku, pendingPayload;
    private int orderCount;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    /** A test's own call: the next purchase is paid. */
    public synchronized void approveNextPurchase() {
        approveNext = true;
    }

    /** What the buy screen of the last getBuyIntent answers: cancelled, unless approved. */
    public synchronized Instrumentation.ActivityResult answerPurchase() throws JSONException {
        Intent data = new Intent();
        if (pendingSku == null) {
            data.putExtra("RESPONSE_CODE", RESULT_ERROR);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        }
        if (!approveNext) {
            pendingSku = null;
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        approveNext = false;
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA.standin-" + (++orderCount))
                .put("packageName", pendingPackage)
                .put("productId", pendingSku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", pendingPayload)
                .put("purchaseToken", token);
        String json = purchase.toString();
        owned.put(token, json);
        pendingSku = null;
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", sign(json));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /** Not Play's RSA signature: a digest of the data, as the stand-in has no Play key. */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        pendingPackage = packageName;
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String json : owned.values()) {
            try {
                items.add(new JSONObject(json).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.add(json);
            signatures.add(sign(json));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
