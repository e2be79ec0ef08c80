/*
 * Test helpers that reset the app's static singletons, reload the StandInServer's game data, start
 * MainActivity and wait for its WebView to load, and read back the scripts the app runs in the
 * page. freshApp belongs in each test's setup, before any activity starts, so no state carries
 * over between tests. Waits poll through GameHost with timeouts, and a timed-out start or login
 * fails with the latest toast in its message.
 */
package com.garsarix;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.garsarix.dzut.MainActivity;
import com.garsarix.dzut.R;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.PayManager;
import com.garsarix.sdk.manager.UserAccounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import standin.GameHost;
import standin.RecordingWebView;
import standin.StandInServer;

/** What every test needs: a fresh app process against the stand-in server. */
public final class TestSupport {
    /**
     * The app's package; the server's games map is keyed by it.
     */
    public static final String PACKAGE = "com.garsarix.dzut";

    private TestSupport() {
    }

    /** The app's singletons as a new process has them, and the server's games as its data file gives them. */
    public static StandInServer freshApp() throws Exception {
        // Clears each class's static instance field by reflection; the names must match the real
        // fields, or getDeclaredField throws NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{GameSdk.class, UserAccounts.class, PayManager.class, LoginLauncher.class}) {
            setStatic(type, "instance", null);
        }
        // initTimes goes back to zero as well, as a new process would have it.
        setStatic(MainActivity.class, "initTimes", 0);
        StandInServer server = GameHost.server();
        server.reload();
        return server;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Map<String, Object> game(StandInServer server) {
        return server.games.get(PACKAGE);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity started as the launcher starts it, once its game URL has loaded. */
    public static MainActivity startGame() {
        // setup() drives the activity through create, start and resume. The wait allows up to 10
        // seconds for the first URL load, and finishPage then completes that load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordingWebView web = web(main);
        if (!GameHost.waitFor(() -> !web.loadedUrls.isEmpty(), 10000)) {
            throw new AssertionError("no game URL loaded; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        web.finishPage();
        return main;
    }

    public static RecordingWebView web(MainActivity main) {
        return Shadow.extract(main.findViewById(R.id.gameview));
    }

    /** The last callgame(...) script the page got, or null. */
    public static String lastCall(MainActivity main) {
        RecordingWebView web = web(main);
        return web.scripts.isEmpty() ? null : web.scripts.get(web.scripts.size() - 1);
    }

    /** The game's login: waits for callgame login and gives its data [userId, loginName, token, tokenExpire]. */
    public static String[] gameLogin(MainActivity main) throws Exception {
        // The page receives callgame with its JSON escaped inside a quoted string, so the match
        // looks for the escaped act field.
        if (!GameHost.waitFor(() -> lastCall(main) != null && lastCall(main).contains("\\\"act\\\":\\\"login"), 10000)) {
            throw new AssertionError("no login reached the game; last toast: " + ShadowToast.getTextOfLatestToast());
        }
        String script = lastCall(main);
        // Strips the leading callgame(" and the trailing ") and unescapes the quotes, so
        // callgame("{\"act\":\"login\",\"data\":[...]}") becomes {"act":"login","data":[...]}.
        String json = script.substring("callgame(\"".length(), script.length() - 2).replace("\\\"", "\"");
        JSONArray data = new JSONObject(json).getJSONArray("data");
        String[] values = new String[data.length()];
        for (int i = 0; i < values.length; i++) values[i] = data.getString(i);
        return values;
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        GameHost.settle(20);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A new address for each call. */
    public static String newEmail() {
        // nanoTime keeps addresses distinct within one run, so repeated calls never reuse an
        // address.
        return "p" + System.nanoTime() + "@mail.example";
    }

    public static boolean waitForToast(String text) {
        // Only the latest toast is compared, so a match that a later toast replaced is missed.
        return GameHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
