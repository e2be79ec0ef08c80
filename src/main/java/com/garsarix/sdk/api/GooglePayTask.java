/*
 * Sends the current user, app, package and every field of the Google Play purchase to the verify
 * endpoint. Only a parsed reply with error code 0 consumes the purchase through PayManager and
 * reports success with the server's order id; any other reply or a failed request goes to
 * PayByCodeTask.payFail.
 */
package com.garsarix.sdk.api;

import android.app.Activity;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.billutils.Purchase;
import com.garsarix.sdk.data.ServerOrder;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.PayManager;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Has the server verify a Google Play purchase against its order; a verified purchase is consumed.
 */
public class GooglePayTask {
    final Activity activity;
    final Purchase purchase;
    final GameListener.IPayListener payListener;

    public GooglePayTask(Activity activity, Purchase purchase, GameListener.IPayListener payListener) {
        this.activity = activity;
        this.purchase = purchase;
        this.payListener = payListener;
    }

    public void execute() {
        HashMap<String, String> m = new HashMap<>();
        m.put("userId", UserAccounts.getInstance().getCurrentUserId());
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(activity));
        // The purchase's developer payload is sent under the orderId key.
        m.put("orderId", purchase.getDeveloperPayload());
        m.put("productId", purchase.getSku());
        m.put("purchaseToken", purchase.getToken());
        m.put("purchaseData", purchase.getOriginalJson());
        m.put("signature", purchase.getSignature());

        ApiService.googlePay(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                ServerOrder serverOrder = JsonUtil.fromJson(json, ServerOrder.class);
                if (serverOrder != null && serverOrder.getErrorCode() == 0) {
                    // Consumption happens only after the server accepts the purchase, so a
                    // rejected or failed check leaves it unconsumed.
                    PayManager.getInstance().consumePurchase(purchase);
                    if (payListener != null) payListener.paySuccess(serverOrder.getOrderId());
                } else {
                    // A reply that does not parse gives an empty failure message.
                    PayByCodeTask.payFail(payListener, serverOrder != null ? serverOrder.getErrorMessage() : "");
                }
            }

            @Override
            public void requestFail(IOException e) {
                // Network errors take the same failure path, carrying the exception's localized
                // message.
                PayByCodeTask.payFail(payListener, e.getLocalizedMessage());
            }
        });
    }
}
