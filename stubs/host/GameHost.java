/*
 * Part of the stand-in host: what the device and the host program do around the app under
 * Robolectric. It starts the stand-in server in this process when none answers on port 443,
 * registers the Play billing stand-in as the device's billing service, runs the main looper while
 * the app's network calls come back, and launches the activities the app starts.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class GameHost {
    private static StandInServer server;

    private GameHost() {
    }

    /** The in-process stand-in server; started here unless another one already answers. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null && !serverAnswers()) {
            server = StandInServer.start("stubs/server/games.json", "stubs/standin.p12", "changeit", 443);
        }
        return server;
    }

    /** Stops the in-process server; server() starts a new one. */
    public static synchronized void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    private static boolean serverAnswers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Makes the billing stand-in the service that binds for Play's billing action. */
    public static PlayBillingStandIn registerBilling(Application app) {
        PlayBillingStandIn billing = new PlayBillingStandIn(app);
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(PlayBillingStandIn.BIND_ACTION));
        Intent bind = new Intent(PlayBillingStandIn.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, billing);
        return billing;
    }

    /**
     * Runs the main looper until the condition holds or the time is up; gives the condition. The
     * looper's clock moves on with the time that passes, as a device's does.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for a while, for work whose end shows nowhere. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** The activity of this app that the intent starts, created and resumed as the system would; else null. */
    public static Activity launch(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) return null;
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity of this app that was started, launched; null when none was. */
    public static Activity launchNext(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : launch(app, intent);
    }
}
