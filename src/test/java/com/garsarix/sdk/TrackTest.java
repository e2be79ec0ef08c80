/*
 * Robolectric tests of the game's tracking and link messages. Role data, payok and track messages
 * become events in the AppsFlyerEvents lists, and role reports reach the server only after login.
 * The tests also check which URLs the game's WebView keeps and which it hands to another activity.
 * setUp starts every test with a game that logs in by device.
 */
package com.garsarix.sdk;

import static com.garsarix.TestSupport.app;
import static com.garsarix.TestSupport.freshApp;
import static com.garsarix.TestSupport.game;
import static com.garsarix.TestSupport.gameLogin;
import static com.garsarix.TestSupport.startGame;
import static com.garsarix.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsarix.dzut.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import standin.AppsFlyerEvents;
import standin.GameHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // The event lists are static, so they are cleared so that events from earlier tests don't
        // remain.
        AppsFlyerEvents.names.clear();
        AppsFlyerEvents.values.clear();
        // storeStatus 2 makes main.login go by device with no screen.
        game(server).put("storeStatus", 2L);
        main = startGame();
    }

    private static String role(int type) {
        // Builds a role message with the given type first and fixed fields after it: role id r7,
        // zone name Zone One, level 12 and VIP level 3.
        return "[" + type + ",\"r7\",\"Hero\",\"z1\",\"Zone One\",\"12\",\"3\"]";
    }

    @Test
    public void roleDataReachesTheServerAfterLoginAndLogsItsEvent() throws Exception {
        main.data(role(1));
        GameHost.settle(300);
        assertNull("before login no role is sent", server.requests.get("/role/report"));
        // Before login, a type 1 message sends no role but still logs af_complete_registration.
        assertEquals(Arrays.asList("af_complete_registration"), AppsFlyerEvents.names);

        main.login("");
        String userId = gameLogin(main)[0];
        // After login a type 2 message is stored for the logged-in user and logs af_login as the
        // second event.
        main.data(role(2));
        assertTrue(GameHost.waitFor(() -> server.role(userId) != null, 10000));
        Map<String, String> role = server.role(userId);
        assertEquals("r7", role.get("roleId"));
        assertEquals("Zone One", role.get("zoneName"));
        assertEquals("12", role.get("level"));
        assertEquals("3", role.get("vipLevel"));
        assertEquals("af_login", AppsFlyerEvents.names.get(1));

        // Type 3 logs af_level_achieved with the role's level as af_level.
        main.data(role(3));
        assertEquals("af_level_achieved", AppsFlyerEvents.names.get(2));
        assertEquals("12", AppsFlyerEvents.values.get(2).get("af_level"));

        main.data(role(0));
        GameHost.settle(300);
        // Type 0 adds no event, and the three messages after login produced two role reports.
        assertEquals(3, AppsFlyerEvents.names.size());
        assertEquals(2, (int) server.requests.get("/role/report"));
    }

    @Test
    public void payokLogsThePurchase() {
        // The array is product, currency and price, which become af_content_id, af_currency and
        // af_revenue.
        main.payok("[\"gems_p1\",\"USD\",\"0.99\"]");
        assertEquals(Arrays.asList("af_purchase"), AppsFlyerEvents.names);
        Map<String, Object> values = AppsFlyerEvents.values.get(0);
        assertEquals("0.99", values.get("af_revenue"));
        assertEquals("USD", values.get("af_currency"));
        assertEquals("gems_p1", values.get("af_content_id"));
    }

    @Test
    public void trackLogsTheNamedEvent() {
        main.track("tutorial_done");
        assertEquals(Arrays.asList("tutorial_done"), AppsFlyerEvents.names);
    }

    @Test
    public void onlyTheGameHostsPagesStayInTheGameView() {
        WebView view = main.findViewById(com.garsarix.dzut.R.id.gameview);
        WebViewClient client = web(main).getWebViewClient();
        // A page on the game's host stays in the view (false, and no activity is started); any
        // other host returns true and starts an activity with that URL.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://api.portal.example/game/level2.html"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.example/page"));
        assertEquals("https://elsewhere.example/page", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void openurlOpensTheBrowserAndAnEmptyMessageNothing() {
        // An empty message starts nothing; a URL opens ACTION_VIEW on it.
        main.openurl("");
        assertNull(shadowOf(app()).getNextStartedActivity());
        main.openurl("https://api.portal.example/news");
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api.portal.example/news", browser.getDataString());
    }
}
