/*
 * Drives in-app payment through an IabHelper and a set of pay tasks. init starts billing setup.
 * After setup succeeds, it registers for purchase-update broadcasts and queries owned items, and
 * each owned in-app purchase with a token is handed to a Google pay task. pay saves the order and
 * listener, then routes on the game's payment-type list. Type 18 goes to the order task, a list
 * with more than one entry goes to a status activity when the tp flag is set, and other types go
 * to the code-based task. release tears the helper down, and every async listener returns early
 * once the helper is null.
 */
package com.garsarix.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.R;
import com.garsarix.sdk.activity.GameNextStatusActivity;
import com.garsarix.sdk.api.GooglePayTask;
import com.garsarix.sdk.api.OrderPayTask;
import com.garsarix.sdk.api.PayByCodeTask;
import com.garsarix.sdk.billutils.IabBroadcastReceiver;
import com.garsarix.sdk.billutils.IabException;
import com.garsarix.sdk.billutils.IabHelper;
import com.garsarix.sdk.billutils.IabResult;
import com.garsarix.sdk.billutils.Inventory;
import com.garsarix.sdk.billutils.Purchase;
import com.garsarix.sdk.data.GameInfo;
import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.utils.LogUtil;
import com.garsarix.sdk.utils.StringUtils;

import java.util.List;

public class PayManager implements IabBroadcastReceiver.OnBroadcastListener {
    private static volatile PayManager instance;
    private Activity activity;
    private IabBroadcastReceiver broadcastReceiver;
    private IabHelper iabHelper;
    private GameListener.IPayListener payListener;
    private OrderInfo orderInfo;
    public boolean setupDone;

    public static PayManager getInstance() {

        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }

        return instance;
    }

    public void init(final Context context) {

        // The context must be an Activity. It is kept for starting tasks and activities and for
        // unregistering the receiver in release.
        this.activity = (Activity) context;
        // Create the helper, passing it our context and the public key to verify signatures with
        this.iabHelper = new IabHelper(context, "");

        this.iabHelper.enableDebugLogging(LogUtil.getDebug());

        this.iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (PayManager.this.iabHelper == null) {
                    return;
                }

                // setupDone records that setup succeeded and gates dispose in release. A failed
                // setup leaves it false and registers no receiver.
                PayManager.this.setupDone = true;

                // Register for broadcast messages about updated purchases.
                PayManager.this.broadcastReceiver = new IabBroadcastReceiver(PayManager.instance);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                context.registerReceiver(PayManager.this.broadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    // Owned but unconsumed purchases found by this query go through
                    // queryInventoryListener to startGooglePay. This means purchases left from an
                    // earlier session are also processed.
                    PayManager.this.iabHelper.queryInventoryAsync(PayManager.this.queryInventoryListener);
                } catch (IabException e) {
                }
            }
        });
    }

    /**
     * orderInfo and payListener are saved first because startOrderPay, payByCode and a later
     * payByType all read these fields.
     */
    public void pay(Context context, OrderInfo orderInfo, GameListener.IPayListener payListener) {

        this.orderInfo = orderInfo;
        this.payListener = payListener;

        GameInfo gInfo = GameSdk.getInstance().getGameInfo();
        int[] payList = gInfo.getFuQianList();

        // A null or empty payment-type list shows a toast and stops without calling the listener.
        if (payList == null || payList.length == 0) {
            ToastUtils.show(R.string.txt_product_id_is_empty);
            return;
        }

        // If the game-level flag is not 1, a current user must exist, or getCurrentUser returns
        // null here. With the flag set, a list of {18, 5} opens the status activity, {18} starts
        // the order task and {5} runs payByCode(5).
        if (gInfo.getTpOpen() == 1 || UserAccounts.getInstance().getCurrentUser().getTpOpen() == 1) {
            if (payList.length > 1) {
                startNextStatusActivity();
            } else {
                int payType = payList[0];

                if (payType == 18) {
                    startOrderPay();
                } else {
                    payByCode(payType);
                }
            }
        } else {
            int payType = payList[0];

            if (payType == 18) {
                startOrderPay();
            } else {
                payByCode(payType);
            }
        }
    }

    private void startNextStatusActivity() {

        Intent intent = new Intent(activity, GameNextStatusActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Applies the same single-type routing as pay, using the order and listener saved by the most
     * recent pay call.
     */
    public void payByType(int payType) {

        if (payType == 18) {
            startOrderPay();
        } else {
            payByCode(payType);
        }
    }

    private void startOrderPay() {

        // With no saved order or an empty Google product id, this returns without notifying the
        // listener.
        if (this.orderInfo == null) return;

        String googleProductId = this.orderInfo.getGoogleGoodsId();

        if (StringUtils.isEmpty(googleProductId)) {
            return;
        }

        OrderPayTask orderPayTask = new OrderPayTask(activity, this.orderInfo, this.payListener);
        orderPayTask.execute();
    }

    private void payByCode(int payCode) {

        PayByCodeTask payByCodeTask = new PayByCodeTask(activity, this.orderInfo, this.payListener);
        // The payment type is passed to the task as its decimal string, so 5 becomes "5".
        payByCodeTask.execute(payCode + "");
    }

    private void notifyPayResult(boolean isSuccess, String msg) {

        if (this.payListener != null) {
            if (isSuccess) {
                this.payListener.paySuccess(msg);
            } else {
                this.payListener.payFail(msg);
            }
        }
    }

    /**
     * The order is saved even when the helper is gone, in which case the call returns with no
     * callback. 10001 is the request code the purchase result comes back with, so it only arrives
     * if the activity forwards onActivityResult through handleActivityResult. The order id is
     * passed as the developer payload.
     */
    public void purchaseOrder(OrderInfo orderInfo) {

        this.orderInfo = orderInfo;
        if (this.iabHelper == null) return;

        String errMsg;

        try {
            this.iabHelper.launchPurchaseFlow(activity, this.orderInfo.getGoogleGoodsId(), 10001, this.purchaseFinishedListener, this.orderInfo.getOrderId());
            return;
        } catch (IabException iabException) {
            errMsg = iabException.getLocalizedMessage();
        } catch (IllegalStateException ex) {
            errMsg = ex.getLocalizedMessage();
        } catch (NullPointerException ex) {
            errMsg = ex.getLocalizedMessage();
        }

        // This is reached only when launching the flow threw one of the three caught exceptions,
        // and the exception message becomes the failure text.
        notifyPayResult(false, errMsg);
    }

    public void consumePurchase(Purchase purchase) {

        // Consumption runs asynchronously. An IabException while starting it is swallowed, so no
        // failure is reported for that case.
        if (this.iabHelper == null) return;

        try {
            this.iabHelper.consumeAsync(purchase, this.consumeFinishedListener);
        } catch (IabException iabException) {
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns false when released, so the caller can handle the activity result itself.
        if (this.iabHelper == null) return false;

        return this.iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // We're being destroyed. It's important to dispose of the helper here!
    public void release() {
        // Steps run in order: unregister the receiver, dispose only if setup completed, then null
        // the helper. The null makes any billing callback still in flight return early.
        if (this.iabHelper != null) {
            if (this.broadcastReceiver != null) this.activity.unregisterReceiver(this.broadcastReceiver);

            if (this.setupDone) this.iabHelper.dispose();

            this.iabHelper = null;
        }
    }

    /**
     * Every in-app purchase in the inventory is passed to startGooglePay. Failures and queries
     * after release are dropped silently.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (PayManager.this.iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            List<Purchase> purchaseList = inventory.getPurchasesByType(IabHelper.ITEM_TYPE_INAPP);
            for (Purchase purchase : purchaseList) {
                PayManager.this.startGooglePay(purchase);
            }
        }
    };

    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (PayManager.this.iabHelper == null) return;

            // A failed or cancelled purchase reports the billing result message through payFail.
            if (result.isFailure()) {
                notifyPayResult(false, result.getMessage());
                return;
            }

            startGooglePay(purchase);
        }
    };

    private void startGooglePay(Purchase purchase) {

        // A purchase with an empty token is skipped. The listener given to the task is the one
        // from the last pay call and may be null for purchases found during init.
        if (TextUtils.isEmpty(purchase.getToken())) return;

        GooglePayTask googlePayTask = new GooglePayTask(activity, purchase, this.getPayListener());
        googlePayTask.execute();
    }

    IabHelper.ConsumeFinishedListener consumeFinishedListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (PayManager.this.iabHelper == null) return;

            // Only failures are reported. A successful consume produces no callback here.
            if (result.isFailure()) {
                notifyPayResult(false, result.getMessage());
            }
        }
    };

    public GameListener.IPayListener getPayListener() {

        return this.payListener;
    }

    /**
     * Called when IabBroadcastReceiver receives an intent broadcast when purchases updated
     */
    @Override
    public void onReceived() {
        // received a broadcast that there's a new purchase available to process
        if (this.iabHelper == null) return;

        // Re-queries the inventory after a purchases-updated broadcast, so new purchases reach
        // startGooglePay through queryInventoryListener.
        try {
            this.iabHelper.queryInventoryAsync(this.queryInventoryListener);
        } catch (IabException iabException) {
        }
    }
}
