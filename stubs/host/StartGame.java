/*
 * The stand-in host's launcher: starts MainActivity under Robolectric against the stand-in server
 * and does what the device and the WebView would around it, nothing of the app's own work. It
 * prints the URL the WebView loads, each callgame(...) sent to the page, toasts, the screens and
 * intents the app starts, the events AppsFlyer is handed. -Dsteps="step;step;..." then drives it as a player and the game page
 * would (see README.md):
 *   js METHOD ARG   the page calls g2c.METHOD(ARG)      click ID      taps a view of the top screen
 *   type ID TEXT    types into a field                  code ID EMAIL types the code last mailed
 *   back [N]        presses back N times in a row       retry         taps the retry link
 *   screen on|off|present                               float N       taps the floating menu's item N
 * Each run is a new device; -Ddevice=DIR keeps the app's stored preferences in DIR from run to run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.garsarix.dzut.MainActivity;
import com.yw.game.floatmenu.FloatLogoMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    private Application app;
    private MainActivity main;
    private RecordingWebView web;
    private PlayBillingStandIn billing;
    private final List<Activity> screens = new ArrayList<>();
    private int scripts, urls, toasts, events;
    private ShadowActivity.IntentSenderRequest buyRequest;
    private Path prefs, deviceDir;

    private static void copy(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void start() throws Exception {
        StandInServer server = GameHost.server();
        System.out.println("[host] stand-in server " + (server != null ? "started in this process" : "already running"));
        app = RuntimeEnvironment.getApplication();
        billing = GameHost.registerBilling(app);
        prefs = app.getDataDir().toPath().resolve("shared_prefs");
        String device = System.getProperty("device", "");
        deviceDir = device.isEmpty() ? null : Paths.get(device);
        if (deviceDir != null && Files.isDirectory(deviceDir)) copy(deviceDir, prefs);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("[host] the process ended")));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = Shadow.extract(main.findViewById(com.garsarix.dzut.R.id.gameview));
        pump(4000);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("[host] step: " + step.trim());
            run(step.trim().split(" ", 3), server);
            pump(2500);
        }
    }

    private Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) return screens.get(i);
        }
        return main;
    }

    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        return view;
    }

    private void run(String[] step, StandInServer server) throws Exception {
        String arg = step.length > 1 ? step[1] : "";
        switch (step[0]) {
            case "js":
                MainActivity.class.getMethod(arg, String.class).invoke(main, step.length > 2 ? step[2] : "");
                break;
            case "click":
                view(arg).performClick();
                break;
            case "type":
                ((TextView) view(arg)).setText(step.length > 2 ? step[2] : "");
                break;
            case "code":
                List<String> mails = server.mails(step[2]);
                ((TextView) view(arg)).setText(mails.get(mails.size() - 1));
                break;
            case "back":
                for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0; i--) main.onBackPressed();
                break;
            case "retry":
                TextView tip = main.findViewById(com.garsarix.dzut.R.id.loadtip);
                ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
                break;
            case "screen":
                String action = arg.equals("on") ? Intent.ACTION_SCREEN_ON
                        : arg.equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_USER_PRESENT;
                app.sendBroadcast(new Intent(action));
                break;
            case "float":
                View logo = top().getWindow().getDecorView().findViewWithTag(FloatLogoMenu.LOGO_TAG);
                logo.performClick();
                logo.getRootView().findViewWithTag(FloatLogoMenu.ITEM_TAG + arg).performClick();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    /** Runs the app for a while, doing the host's part and printing what the app shows. */
    private void pump(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            GameHost.settle(50);
            while (urls < web.loadedUrls.size()) System.out.println("[game] loadUrl " + web.loadedUrls.get(urls++));
            if (web.finishPage()) System.out.println("[game] page finished");
            while (scripts < web.scripts.size()) System.out.println("[game] " + web.scripts.get(scripts++));
            for (; events < AppsFlyerEvents.names.size(); events++) {
                System.out.println("[appsflyer] " + AppsFlyerEvents.names.get(events) + " " + AppsFlyerEvents.values.get(events));
            }
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                Activity screen = GameHost.launch(app, intent);
                if (screen != null) {
                    screens.add(screen);
                    System.out.println("[screen] " + screen.getClass().getSimpleName());
                } else {
                    System.out.println("[intent] " + intent.getAction() + " " + intent.getData());
                }
            }
            for (Activity screen : new ArrayList<>(screens)) {
                if (screen.isFinishing()) {
                    screens.remove(screen);
                    System.out.println("[screen] " + screen.getClass().getSimpleName() + " closed");
                }
            }
            ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
            if (request != null && request != buyRequest) {
                buyRequest = request;
                Instrumentation.ActivityResult answer = billing.answerPurchase();
                System.out.println("[billing] buy screen answered " + (answer.getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled"));
                shadowOf(main).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
            }
        }
        if (deviceDir != null && Files.isDirectory(prefs)) copy(prefs, deviceDir);
    }
}
