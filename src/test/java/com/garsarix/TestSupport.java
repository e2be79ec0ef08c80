package com.garsarix;

import android.app.Application;

import com.garsarix.dzut.MainActivity;
import com.garsarix.dzut.R;
import com.garsarix.sdk.manager.GameSdk2;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.PayManager;
import com.garsarix.sdk.manager.UserAccounts;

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
    public static final String PACKAGE = "com.garsarix.dzut";

    private TestSupport() {
    }

    /** The app's singletons as a new process has them, and the server's games as its data file gives them. */
    public static StandInServer freshApp() throws Exception {
        for (Class<?> type : new Class<?>[]{GameSdk2.class, UserAccounts.class, PayManager.class, LoginLauncher.class}) {
            setStatic(type, "instance", null);
        }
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

    public static boolean waitForToast(String text) {
        return GameHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
}
