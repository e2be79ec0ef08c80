/*
 * Sends the order fields with pay code "18" to the server to create an order. On a reply with
 * error code 0 it stores the returned order id in the OrderInfo and starts the purchase through
 * PayManager. A missing or non-zero reply, or a network failure, goes to PayByCodeTask.payFail,
 * which toasts the message and tells the listener.
 */
package com.garsarix.sdk.api;

import android.app.Activity;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.data.ServerOrder;
import com.garsarix.sdk.manager.PayManager;
import com.garsarix.sdk.utils.JsonUtil;

import java.io.IOException;

/**
 * Creates the server order for a Google Play payment, then hands it to PayManager for the purchase.
 */
public class OrderPayTask {
    final Activity activity;
    final OrderInfo orderInfo;
    final GameListener.IPayListener payListener;

    public OrderPayTask(Activity activity, OrderInfo orderInfo, GameListener.IPayListener payListener) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.payListener = payListener;
    }

    public void execute() {
        ApiService.createOrder(PayByCodeTask.orderParams(activity, orderInfo, "18"), new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                ServerOrder serverOrder = JsonUtil.fromJson(json, ServerOrder.class);
                // A reply that cannot be parsed gives null and counts as a failure with an empty
                // message.
                if (serverOrder != null && serverOrder.getErrorCode() == 0) {
                    // The order id is set on the OrderInfo before purchaseOrder receives that same
                    // object.
                    orderInfo.setOrderId(serverOrder.getOrderId());
                    PayManager.getInstance().purchaseOrder(orderInfo);
                } else {
                    PayByCodeTask.payFail(payListener, serverOrder != null ? serverOrder.getErrorMessage() : "");
                }
            }

            @Override
            public void requestFail(IOException e) {
                PayByCodeTask.payFail(payListener, e.getLocalizedMessage());
            }
        });
    }
}
