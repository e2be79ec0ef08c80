/*
 * Starts MainActivity against the StandInServer with varied game data and checks the startup. The
 * tests cover SDK and direct mode, the loading screen and its retry link, and the error toasts for
 * a missing game, a wrong key or no server. They also cover the back-press toast, screen
 * broadcasts forwarded to the page, and the keyboard resize. Each test begins from freshApp, so
 * the server's games and the app's singletons are reset between tests.
 */
package com.garsarix.dzut;

import static com.garsarix.TestSupport.PACKAGE;
import static com.garsarix.TestSupport.app;
import static com.garsarix.TestSupport.freshApp;
import static com.garsarix.TestSupport.game;
import static com.garsarix.TestSupport.lastCall;
import static com.garsarix.TestSupport.startGame;
import static com.garsarix.TestSupport.waitForToast;
import static com.garsarix.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsarix.sdk.GameSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import standin.GameHost;
import standin.RecordingWebView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
    }

    @Test
    public void sdkModeInitialisesThenOpensGameKeepingTheLoadingScreen() {
        // The default game data runs in SDK mode: init is requested once, and the page loads the
        // game's serverpath unchanged.
        MainActivity main = startGame();

        assertTrue(GameSdk.getInstance().isInitialized());
        assertEquals(1, (int) server.requests.get("/sdk/init"));
        assertEquals(game(server).get("serverpath"), web(main).getLastLoadedUrl());
        // In SDK mode the loading screen stays until the game asks for a login.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadbg).getVisibility());
        // main.login("") is called directly; the test waits up to 5 seconds for loadbg to go
        // before it checks that loadbar is gone too.
        main.login("");
        GameHost.waitFor(() -> main.findViewById(R.id.loadbg).getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.loadbar).getVisibility());
    }

    @Test
    public void directModeOpensGameWithTheSameLocalIdOnEveryStart() {
        // serverstatus 0 gives direct mode: there is no SDK init, and the URL gets an &u= id
        // appended to serverpath.
        game(server).put("serverstatus", 0L);
        MainActivity first = startGame();
        String url = web(first).getLastLoadedUrl();

        assertTrue(url, url.startsWith(game(server).get("serverpath") + "&u="));
        assertTrue(url.length() > (game(server).get("serverpath") + "&u=").length());
        assertFalse(GameSdk.getInstance().isInitialized());
        assertEquals(View.GONE, first.findViewById(R.id.loadbg).getVisibility());
        // A second start must load the very same URL, so the id after &u= is kept between starts.
        assertEquals(url, web(startGame()).getLastLoadedUrl());
    }

    @Test
    public void loadingScreenStaysUntilThePageFinishesAndTheRetryLinkReloads() {
        game(server).put("serverstatus", 0L);
        // Built without startGame, so the page load is left unfinished and the loading views can
        // be checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordingWebView web = web(main);
        GameHost.waitFor(() -> !web.loadedUrls.isEmpty(), 10000);

        assertEquals(View.VISIBLE, main.findViewById(R.id.loadbg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadbar).getVisibility());
        TextView tip = main.findViewById(R.id.loadtip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        Spanned text = (Spanned) tip.getText();
        // The tip's text carries a clickable span whose text is "retry"; clicking it should start
        // the page again.
        ClickableSpan retry = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("retry", text.subSequence(text.getSpanStart(retry), text.getSpanEnd(retry)).toString());

        retry.onClick(tip);
        // The first finishPage must succeed after the retry and a second must not, so the retry
        // starts exactly one page load.
        assertTrue("the retry link starts the page again", web.finishPage());
        assertFalse(web.finishPage());
        assertEquals(View.GONE, main.findViewById(R.id.loadbg).getVisibility());
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void portalErrorIsToasted() {
        // With the package removed from the server's games, the server reports it unknown and no
        // URL is loaded.
        server.games.remove(PACKAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(waitForToast("Unknown package: " + PACKAGE));
        assertTrue(web(main).loadedUrls.isEmpty());
    }

    @Test
    public void refusedInitIsRetriedThreeTimesThenToasted() {
        // A wrong game key makes init fail, and the app asks three times in all before it shows
        // the toast.
        game(server).put("gamekey", "not-the-key");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(waitForToast("Wrong app key."));
        assertEquals(3, (int) server.requests.get("/sdk/init"));
        assertFalse(GameSdk.getInstance().isInitialized());
        assertTrue(web(main).loadedUrls.isEmpty());
    }

    @Test
    public void unreachablePortalToastsANetworkError() throws Exception {
        // With the server stopped, the toast begins with the network_error string; the finally
        // block calls GameHost.server() again before later tests run.
        GameHost.stopServer();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(GameHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .startsWith(app().getString(R.string.network_error) + ":"), 10000));
        } finally {
            GameHost.server();
        }
    }

    @Test
    public void oneBackPressOnlyToasts() {
        MainActivity main = startGame();
        // A single press shows the exit prompt and leaves the activity running.
        main.onBackPressed();

        assertEquals("Click again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void screenEventsReachTheGame() {
        MainActivity main = startGame();

        // The first check compares the whole script and so fixes the exact callgame format; the
        // next two checks look only at the data value.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        GameHost.settle(50);
        assertEquals("callgame(\"{\\\"act\\\":\\\"screen\\\",\\\"data\\\":\\\"off\\\"}\")", lastCall(main));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        GameHost.settle(50);
        assertTrue(lastCall(main).contains("\\\"data\\\":\\\"on\\\""));
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        GameHost.settle(50);
        assertTrue(lastCall(main).contains("\\\"data\\\":\\\"present\\\""));
    }

    @Test
    public void theKeyboardShrinksTheGameInFullScreen() {
        MainActivity main = startGame();
        // The first child of the content view is the game's root layout; halving the display
        // height and dispatching a global layout plays the keyboard opening.
        View game = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        int full = game.getRootView().getHeight();
        ShadowDisplay display = shadowOf(main.getWindowManager().getDefaultDisplay());

        display.setHeight(full / 2);
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, game.getLayoutParams().height);
        // Restoring the full height and dispatching again must restore the layout height, so the
        // resize works both ways.
        display.setHeight(full);
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, game.getLayoutParams().height);
    }
}
