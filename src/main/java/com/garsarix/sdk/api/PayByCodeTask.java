/*
 * Builds one parameter map from the current user, the SDK app id, the package name and the
 * OrderInfo fields, and posts it to create a server order; OrderPayTask reuses orderParams and
 * payFail. On success the returned order id goes into the OrderInfo and the browser opens the
 * server's pay page for that id. An unparsable reply, a non-zero error code or a network failure
 * all end in payFail. A null OrderInfo makes execute return with no request and no callback.
 */
package com.garsarix.sdk.api;

import android.app.Activity;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.data.ServerOrder;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.IntentUtils;
import com.garsarix.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Pays by another method than Google Play: the server creates the order for that method and its
 * payment page opens in the browser.
 */
public class PayByCodeTask {
    final Activity activity;
    final OrderInfo orderInfo;
    final GameListener.IPayListener payListener;

    public PayByCodeTask(Activity activity, OrderInfo orderInfo, GameListener.IPayListener payListener) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.payListener = payListener;
    }

    /**
     * The caller's payCode fills czmethod, so the same map serves both payment paths; the price is
     * sent as its String.valueOf text.
     */
    static HashMap<String, String> orderParams(Context context, OrderInfo orderInfo, String payCode) {
        HashMap<String, String> m = new HashMap<>();
        m.put("userId", UserAccounts.getInstance().getCurrentUserId());
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(context));
        m.put("czmethod", payCode);
        m.put("uid", orderInfo.getUid());
        m.put("serverId", orderInfo.getServerId());
        m.put("cpOrderId", orderInfo.getCpOrderId());
        m.put("gameGoodsId", orderInfo.getGameGoodsId());
        m.put("goodsId", orderInfo.getGoogleGoodsId());
        m.put("price", String.valueOf(orderInfo.getGoodsPrice()));
        m.put("unit", orderInfo.getGoodsPriceUnit());
        m.put("extData", orderInfo.getExtData());
        return m;
    }

    /** A refused or failed payment: toasted, and the listener told. */
    static void payFail(GameListener.IPayListener payListener, String msg) {
        // The toast is shown even when no listener is given; the message is empty when the server
        // reply could not be parsed.
        ToastUtils.show(msg);
        if (payListener != null) payListener.payFail(msg);
    }

    public void execute(String payCode) {
        // With no order there is nothing to send, and the listener is not told.
        if (orderInfo == null) return;

        ApiService.createOrder(orderParams(activity, orderInfo, payCode), new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                ServerOrder serverOrder = JsonUtil.fromJson(json, ServerOrder.class);
                if (serverOrder != null && serverOrder.getErrorCode() == 0) {
                    orderInfo.setOrderId(serverOrder.getOrderId());
                    IntentUtils.openUrl(activity, ApiService.payPageUrl(serverOrder.getOrderId()));
                } else {
                    payFail(payListener, serverOrder != null ? serverOrder.getErrorMessage() : "");
                }
            }

            @Override
            public void requestFail(IOException e) {
                payFail(payListener, e.getLocalizedMessage());
            }
        });
    }
}
