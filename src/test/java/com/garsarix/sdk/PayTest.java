/*
 * Robolectric tests of in-app payment, started by main.pay with a JSON array message. They cover
 * order creation on the server and the Google Play buy flow through the billing object GameHost
 * registers, with verification and consumption. They also cover the screen for choosing among
 * several methods, the server's payment page for another method, and the refusals and failures
 * along the way. Most tests log in by device and wait for PayManager's billing setup. They then
 * pay and check the order through server.lastOrder, request counts, toasts and started intents.
 */
package com.garsarix.sdk;

import static com.garsarix.TestSupport.app;
import static com.garsarix.TestSupport.freshApp;
import static com.garsarix.TestSupport.game;
import static com.garsarix.TestSupport.gameLogin;
import static com.garsarix.TestSupport.startGame;
import static com.garsarix.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.vending.billing.PlayBillingStandIn;
import com.garsarix.dzut.MainActivity;
import com.garsarix.sdk.activity.GameNextStatusActivity;
import com.garsarix.sdk.api.GooglePayTask;
import com.garsarix.sdk.billutils.Purchase;
import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.manager.PayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import standin.GameHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The pay message used by the main.pay calls; the server order built from it records goods id
     * 1001_p1, as the unpaid purchase test checks.
     */
    private static final String PAY = "[\"u1\",\"s1\",\"cp1\",\"com.game.gems_p1\",0.99,\"x\",\"USD\"]";
    private StandInServer server;
    private MainActivity main;
    private PlayBillingStandIn billing;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // Registered in setUp, before any test starts the game, so purchases can be arranged on it
        // ahead of login.
        billing = GameHost.registerBilling(app());
    }

    /** The game starts and its player logs in by device; billing is then set up. */
    private void startAndLogIn() throws Exception {
        // storeStatus 2 makes the login go by device with no screen, as in LoginTest.
        game(server).put("storeStatus", 2L);
        main = startGame();
        main.login("");
        gameLogin(main);
        // A billing setup timeout fails here rather than in a later payment step.
        assertTrue(GameHost.waitFor(() -> PayManager.getInstance().setupDone, 10000));
    }

    private Map<String, Object> lastOrder() {
        return server.lastOrder();
    }

    /** Play's buy screen answers, as the host hands its answer back to the activity. */
    private Instrumentation.ActivityResult answerBuyScreen() throws Exception {
        // The buy screen is shown as an IntentSender request on the game activity; its request
        // code is needed to answer it.
        assertTrue(GameHost.waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null, 10000));
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        Instrumentation.ActivityResult answer = billing.answerPurchase();
        // Delivers billing's answer through onActivityResult with the buy screen's request code,
        // as the system would.
        shadowOf(main).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
        return answer;
    }

    @Test
    public void anUnpaidGooglePlayPurchaseLeavesTheOrderUnpaid() throws Exception {
        startAndLogIn();
        main.pay(PAY);
        answerBuyScreen();
        GameHost.settle(300);

        Map<String, Object> order = lastOrder();
        // Without approveNextPurchase the answer carries no paid purchase, so the order for
        // 1001_p1 with method 18 stays unpaid and nothing goes to google_verify.
        assertEquals("1001_p1", order.get("goodsId"));
        assertEquals("18", order.get("czmethod"));
        assertEquals(false, order.get("paid"));
        assertNull(server.requests.get("/pay/google_verify"));
    }

    @Test
    public void anApprovedPurchaseIsVerifiedConsumedAndNotPaidTwice() throws Exception {
        startAndLogIn();
        // The next buy screen answer will carry an approved purchase.
        billing.approveNextPurchase();
        main.pay(PAY);
        Intent data = answerBuyScreen().getResultData();
        assertTrue(GameHost.waitFor(() -> Boolean.TRUE.equals(lastOrder().get("paid")), 10000));
        // Consumption shows as the billing object's owned inapp list becoming empty.
        assertTrue("consumed", GameHost.waitFor(() ->
                billing.getPurchases(3, app().getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty(), 10000));

        // Rebuilds the same purchase from the buy screen's result extras and verifies it again,
        // which is refused with the already-paid toast.
        Purchase purchase = new Purchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        new GooglePayTask(main, purchase, null).execute();
        assertTrue(waitForToast("This order is already paid."));
    }

    @Test
    public void aPurchaseForAnotherProductIsRefused() throws Exception {
        startAndLogIn();
        main.pay(PAY);
        // The real order id goes into the developerPayload of a purchase whose productId does not
        // match the order, with a plain "sig" signature.
        String orderId = (String) lastOrderWhenCreated().get("orderId");
        String json = "{\"productId\":\"1001_other\",\"developerPayload\":\"" + orderId + "\",\"purchaseToken\":\"t1\"}";
        new GooglePayTask(main, new Purchase("inapp", json, "sig"), null).execute();
        assertTrue(waitForToast("The purchase is for another product."));
        assertEquals(false, lastOrder().get("paid"));
    }

    private Map<String, Object> lastOrderWhenCreated() {
        // Waits for create_order, then settles so the order is in lastOrder before it is read.
        GameHost.waitFor(() -> server.requests.containsKey("/pay/create_order"), 10000);
        GameHost.settle(100);
        return lastOrder();
    }

    @Test
    public void severalMethodsShowOneImageEachAndATapPaysByIt() throws Exception {
        // tpOpen 1 with two methods makes pay open GameNextStatusActivity, where each method's
        // ImageView has the method number as its view id.
        game(server).put("tpOpen", 1L);
        game(server).put("czmethods", Arrays.asList(18L, 7L));
        startAndLogIn();
        main.pay(PAY);
        Activity methods = GameHost.launchNext(app());
        assertTrue(methods instanceof GameNextStatusActivity);
        ImageView google = methods.findViewById(18);
        ImageView other = methods.findViewById(7);
        // Each method's image is requested from /static/google/ followed by the method number and
        // .png.
        assertTrue("images from the server", GameHost.waitFor(() -> server.requests.containsKey("/static/google/18.png")
                && server.requests.containsKey("/static/google/7.png"), 10000));
        assertTrue(GameHost.waitFor(() -> ((BitmapDrawable) other.getDrawable()).getBitmap().getWidth() == 235, 10000));

        // Tapping method 7 finishes the choice screen and creates the order with that method.
        other.performClick();
        assertTrue(methods.isFinishing());
        assertEquals("7", lastOrderWhenCreated().get("czmethod"));
    }

    @Test
    public void anotherMethodOpensTheServersPaymentPage() throws Exception {
        // With method 7 alone no choice screen is shown; pay opens the browser on the server's
        // page for the new order.
        game(server).put("czmethods", Arrays.asList(7L));
        startAndLogIn();
        main.pay(PAY);
        assertTrue(GameHost.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000));
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String orderId = (String) lastOrder().get("orderId");
        assertTrue(page.getDataString().endsWith("orderId=" + orderId));
        // Fetches the page through its own URL; the \A delimiter makes next() return the whole
        // body as one token.
        try (Scanner body = new Scanner(new URL(page.getDataString()).openStream()).useDelimiter("\\A")) {
            assertTrue(body.next().contains("Order " + orderId));
        }
    }

    @Test
    public void refusalsAndAnEmptyMethodListAreToasted() throws Exception {
        startAndLogIn();
        // The method list is changed on the running game info rather than the config: method 5
        // alone is refused, and an empty list gives the product-id-empty toast.
        GameSdk.getInstance().getGameInfo().setCzmethods(new int[]{5});
        main.pay(PAY);
        assertTrue(waitForToast("This payment method is not open."));

        GameSdk.getInstance().getGameInfo().setCzmethods(new int[0]);
        main.pay(PAY);
        assertTrue(waitForToast(app().getString(R.string.txt_product_id_is_empty)));
    }

    @Test
    public void purchasesStillOwnedAtSetupGoToTheServer() throws Exception {
        // Before the game starts, a purchase of 1001_p1 with payload SO-earlier is made and
        // approved, so it is already owned when billing setup runs; setup sends it for
        // verification once, and the server answers that it knows no such order.
        billing.getBuyIntent(3, app().getPackageName(), "1001_p1", "inapp", "SO-earlier");
        billing.approveNextPurchase();
        billing.answerPurchase();
        startAndLogIn();
        assertTrue(waitForToast("Unknown order."));
        assertEquals(1, (int) server.requests.get("/pay/google_verify"));
    }

    @Test
    public void payBeforeLoginDoesNothingAndWithoutBillingGooglePlayFails() throws Exception {
        // Without the billing service in the package manager, billing setup cannot complete.
        shadowOf(app().getPackageManager()).removeService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
        game(server).put("storeStatus", 2L);
        main = startGame();
        // Paying before login creates no order.
        main.pay(PAY);
        GameHost.settle(300);
        assertNull(server.requests.get("/pay/create_order"));

        main.login("");
        gameLogin(main);
        GameHost.settle(300);
        // A one-element array lets the anonymous listener record the failure message.
        String[] failure = new String[1];
        GameSdk.getInstance().pay(main, new OrderInfo("u1", "s1", "cp1", "p1", "1001_p1", 0.99f, "x"),
                new GameListener.IPayListener() {
                    @Override
                    public void paySuccess(String msg) {
                    }

                    @Override
                    public void payFail(String msg) {
                        failure[0] = msg;
                    }
                });
        assertTrue(GameHost.waitFor(() -> failure[0] != null, 10000));
        assertTrue(failure[0], failure[0].contains("not set up"));
        // The failure comes from billing setup never having completed.
        assertFalse(PayManager.getInstance().setupDone);
    }
}
