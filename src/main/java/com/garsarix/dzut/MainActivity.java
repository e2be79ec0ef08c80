/*
 * Hosts a web game in a full-screen WebView and connects it to a native game SDK and its tracking
 * calls. At startup it shows a loading overlay, sets up the WebView, then fetches the game's
 * configuration over HTTP. The reply's serverstatus decides the next step: 0 loads the game URL at
 * once with a stored user id appended, and any other value loads it only after the SDK
 * initialises. WebView page events drive the overlay, a retry link and screen-state forwarding.
 * The page calls native code through the methods exposed as "g2c", and native code answers by
 * evaluating callgame(...) with a JSON {act, data} message.
 */
package com.garsarix.dzut;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.ToastUtils;
import com.garsarix.dzut.manager.AndroidBug5497Workaround;
import com.garsarix.dzut.manager.ScreenManager;
import com.garsarix.dzut.utils.SPUtil;
import com.garsarix.dzut.utils.StringUtil;
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.GameTrack;
import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.data.RoleInfo;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.IntentUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView gameView;
    private ProgressBar loadBar;
    private ImageView loadBg;
    private TextView loadTip;
    /**
     * firstOpen shows the retry link once per load attempt and is set back to true by a retry tap;
     * finishOpen makes hiding the overlay and registering the screen listener happen only once;
     * hasInited stops playGame from running again if initSuccess repeats.
     */
    private boolean firstOpen = true, finishOpen = false, hasInited = false;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long preBackPressedTime;
    private ScreenManager screenManager;
    /**
     * Counts failed SDK init attempts; because it is static, the count is shared by every instance
     * in the process and is never reset.
     */
    private static int initTimes = 0;

    /**
     * Null until the first successful login; login() clears it before each SDK login.
     */
    private UserInfo user;

    //游戏初始配置
    private String gameServer, appId, appSecret;
    /**
     * Set from the config reply: 0 opens the game directly, any other value goes through SDK init,
     * and 1 also keeps the overlay up until the page first calls login.
     */
    private int serverStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        gameView = findViewById(R.id.gameview);
        loadBar = findViewById(R.id.loadbar);
        loadBg = findViewById(R.id.loadbg);
        loadTip = findViewById(R.id.loadtip);
        //解决键盘遮挡问题
        AndroidBug5497Workaround.assistActivity(this);
        // Configures the WebView before the config request starts, so its clients and settings are
        // ready when the reply calls playGame.
        showStartGameTip();
        // The request is asynchronous, so nothing loads in the WebView until the reply arrives.
        requestGameInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // screenManager only exists once the first page has finished loading, so it can still be
        // null here.
        if (screenManager != null) {
            screenManager.unregisterListener();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        // With a 1000 ms window, a press at 5000 shows the toast and a press at 5600 exits; a
        // press at 6200 would show the toast again instead.
        if ((time - preBackPressedTime) > 1000) {
            Toast.makeText(this, "Click again to exit.", Toast.LENGTH_SHORT).show();
            preBackPressedTime = time;
        } else {
            if (screenManager != null) {
                screenManager.unregisterListener();
            }
            // The SDK is torn down before finish() and the process exit.
            GameSdk.getInstance().onDestroy();
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the result first; super only sees it when the SDK reports it was not
        // handled.
        if (!GameSdk.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestGameInfo() {
        // The app's package name is sent as a query parameter, so the server returns the
        // configuration for this package.
        String apiUrl = "https://api.portal.example/games/ultrainstinct/login/google/index.php?&package=" + DeviceUtil.getPackageName(this);
        Request.Builder builder = new Request.Builder().url(apiUrl).method("GET", null);
        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(builder.build());
        // OkHttp runs these callbacks on a background thread, which is why playGame and init are
        // posted to the UI thread below.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(getString(R.string.network_error) + ":" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON throws JSONException, caught below; a missing errno
                    // defaults to 0 and is treated as success.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int errNo = jsonObject.optInt("errno", 0);
                    if (errNo != 0) {
                        String errMsg = jsonObject.optString("errmsg", getString(R.string.network_error));
                        ToastUtils.show(errMsg);
                    } else {
                        // optInt returns 0 when serverstatus is missing, so such a reply opens the
                        // game directly; missing strings become "".
                        serverStatus = jsonObject.optInt("serverstatus");
                        gameServer = jsonObject.optString("serverpath");
                        appId = jsonObject.optString("gameid");
                        appSecret = jsonObject.optString("gamekey");
                        //如果0，则直接打开游戏；否则走SDK
                        if (serverStatus == 0) {
                            // The stored user id is added with "&", so it joins a query string
                            // already present in serverpath, for example "...?s=1" becomes
                            // "...?s=1&u=<id>".
                            gameServer += "&u=" + SPUtil.getUserId(MainActivity.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playGame();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    init();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    ToastUtils.show(e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private void init() {
        GameSdk.getInstance().enableDebugLog(true);
        // appId and appSecret come from the config reply, so init is only meaningful after
        // requestGameInfo succeeded.
        GameSdk.getInstance().init(this, appId, appSecret, new GameListener.IInitListener() {
            @Override
            public void initSuccess(String msg) {
                // hasInited keeps the game URL from loading twice if the SDK reports success more
                // than once.
                if (!hasInited) {
                    hasInited = true;
                    playGame();
                }
            }

            @Override
            public void initFail(String msg) {
                initTimes++;
                // The first and second failures retry, and the third shows the message, so there
                // are three attempts in all.
                if (initTimes < 3) {
                    init();
                } else {
                    ToastUtils.show(msg);
                }
            }
        });
    }

    //游戏加载等待，避免显示异常页面，这里可加loading图。
    private void showStartGameTip() {
        loadBar.setVisibility(View.VISIBLE);
        loadBg.setVisibility(View.VISIBLE);
        // The retry tip stays hidden until the first page starts loading.
        loadTip.setVisibility(View.GONE);
        initGameView();
    }

    private void initGameView() {
        // Exposes this activity's @JavascriptInterface methods to the page as the global object
        // g2c.
        gameView.addJavascriptInterface(this, "g2c");
        gameView.setWebViewClient(new WebViewClient() {
            //Only the game host's pages stay in the game view, where they can call g2c; other links open in the browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Page loads only begin from playGame, after gameServer has been set, so its host
                // is available for this comparison.
                if (host != null && host.equals(Uri.parse(gameServer).getHost())) {
                    return false;
                }
                // Links to other hosts go through openurl, which the page can also call directly.
                openurl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // On the first page start the overlay is still visible, and the retry link lets
                // the user reload if the page never finishes.
                if (firstOpen) {
                    firstOpen = false;
                    showRetryTips();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!finishOpen) {
                    finishOpen = true;
                    //1的话代表走SDK模式，不需要隐藏loading界面
                    if (serverStatus != 1) {
                        hideStartGameTip();
                    }
                    // Registered once per activity; screen events are forwarded to the game from
                    // then on.
                    addScreenListener();
                }
            }
        });
        gameView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming releases the page's blocked alert() call, and
                                // returning true tells the WebView the dialog was handled here.
                                result.confirm();
                            }
                        })
                        .create()
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only values from 1 to 100 reach the progress bar; 0 leaves it unchanged.
                if (newProgress > 0 && newProgress <= 100) {
                    loadBar.setProgress(newProgress);
                }
            }
        });

        WebSettings webSettings = gameView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void hideStartGameTip() {
        // Posted to the UI thread because login() calls this from the JavaScript bridge, which
        // runs off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTip.setVisibility(View.GONE);
                loadBar.setVisibility(View.GONE);
                loadBg.setVisibility(View.GONE);
            }
        });
    }

    private void playGame() {
        // gameServer holds the serverpath from the config reply, with "&u=<id>" added in direct
        // mode.
        gameView.loadUrl(gameServer);
    }

    private void showRetryTips() {
        SpannableString spannableString = new SpannableString(getString(R.string.retry_load));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Setting firstOpen again makes the next onPageStarted rebuild the tip.
                gameView.reload();
                firstOpen = true;
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the red colour resource with no underline.
                ds.setColor(getResources().getColor(R.color.red));
                ds.setUnderlineText(false);
            }
        };
        // Characters 40 to 45 of retry_load become the tappable red link; the string needs at
        // least 45 characters, or setSpan throws.
        spannableString.setSpan(clickableSpan, 40, 45, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        loadTip.setText(spannableString);
        loadTip.setMovementMethod(LinkMovementMethod.getInstance());
        loadTip.setVisibility(View.VISIBLE);
    }

    private void addScreenListener(){
        // Each screen event reaches the game with act "screen" and data "on", "off" or "present".
        screenManager = new ScreenManager(this);
        screenManager.begin(new ScreenManager.IScreenStateListener() {
            @Override
            public void onScreenOn() {
                callGame("screen","on");
            }

            @Override
            public void onScreenOff() {
                callGame("screen", "off");
            }

            @Override
            public void onUserPresent() {
                callGame("screen", "present");
            }
        });
    }

    @JavascriptInterface
    public void login(String msg) {
        //SDK模式下，首次登录时隐藏loading界面
        if (serverStatus == 1 && user == null) {
            hideStartGameTip();
        }
        // Clearing user means the next loginSuccess always sends "login"; later successes send
        // "reload" only when the user id changes and do nothing for the same id.
        user = null;
        GameSdk.getInstance().login(MainActivity.this, new GameListener.ILoginListener() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                // Sent to the page in this order: user id, login name, token, token expiry.
                String[] data = new String[]{userInfo.getUserId(), userInfo.getLoginName(), userInfo.getToken(), userInfo.getTokenExpire()};
                if (user == null) {
                    user = userInfo;
                    callGame("login", data);
                } else if (!user.getUserId().equals(userInfo.getUserId())) {
                    user = userInfo;
                    callGame("reload");
                }
            }

            @Override
            public void loginFail(UserInfo userInfo) {
                // Shows the SDK's error message, or the network error string when no user info
                // comes back.
                ToastUtils.show(userInfo != null ? userInfo.getErrorMessage() : getString(R.string.network_error));
            }

            @Override
            public void loginUnKnowException() {
                ToastUtils.show(getString(R.string.network_error));
            }
        });
    }

    @JavascriptInterface
    public void pay(String msg) {
        // msg must be a JSON array; element 3 is passed both as is and converted by getGoodsId,
        // element 4 becomes a float, and text that is not an array is dropped after the stack
        // trace.
        if (!StringUtil.isEmpty(msg)) {
            try {
                JSONArray jsonArray = new JSONArray(msg);
                OrderInfo orderInfo = new OrderInfo(jsonArray.optString(0), jsonArray.optString(1), jsonArray.optString(2), jsonArray.optString(3), getGoodsId(jsonArray.optString(3)), (float) jsonArray.optDouble(4), jsonArray.optString(5), jsonArray.optString(6));
                GameSdk.getInstance().pay(MainActivity.this, orderInfo, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Goods id is "appId_<last part of the product id>"
    private String getGoodsId(String oldProductId) {
        // Keeps only the text after the last underscore: with appId "77", "pack_gold_100" gives
        // "77_100", and a value with no underscore is kept whole.
        String[] pids = oldProductId.split("_");
        return appId + "_" + pids[pids.length - 1];
    }

    @JavascriptInterface
    public void payok(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            try {
                JSONArray jsonArray = new JSONArray(msg);
                // The array elements are passed in reverse order: 2, 1, then 0.
                GameTrack.trackPurchase(MainActivity.this, jsonArray.optString(2), jsonArray.optString(1), jsonArray.optString(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void data(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            try {
                JSONArray jsonArray = new JSONArray(msg);
                // A missing or zero type tracks nothing; any other type first tracks a role built
                // from elements 1 to 6, with element 6 defaulting to "0".
                int type = jsonArray.optInt(0, 0);
                if (type != 0) {
                    RoleInfo roleInfo = new RoleInfo(jsonArray.optString(1), jsonArray.optString(2), jsonArray.optString(3), jsonArray.optString(4), jsonArray.optString(5), jsonArray.optString(6, "0"));
                    GameTrack.trackRole(MainActivity.this, roleInfo);
                }
                // Types 1, 2 and 3 also record signup, login (element 4) or level-up (element 5);
                // other non-zero types only record the role.
                if (type == 1) {
                    GameTrack.trackSignup(MainActivity.this);
                } else if (type == 2) {
                    GameTrack.trackLogin(MainActivity.this, jsonArray.optString(4));
                } else if (type == 3) {
                    GameTrack.trackLevelup(MainActivity.this, jsonArray.optString(5));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void track(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            // The whole message is the event name, sent with an empty parameter map.
            GameTrack.trackEvent(MainActivity.this, msg, new HashMap<String, String>());
        }
    }

    @JavascriptInterface
    public void openurl(String msg){
        if(!StringUtil.isEmpty(msg)){
            IntentUtils.openUrl(this, msg);
        }
    }

    private void callGame(String method){
        // Sends "" as the data for actions that carry no payload, such as "reload".
        callGame(method,"");
    }

    private void callGame(String method,String data) {
        Map<String, String> gameMap = new HashMap<>();
        gameMap.put("act", method);
        gameMap.put("data", data);
        // The JSON is escaped by toJsString because doCallGame puts it inside a double-quoted
        // JavaScript string; for example act "screen" with data "off" gives
        // {"act":"screen","data":"off"}, with keys in HashMap order.
        doCallGame(StringUtil.toJsString(new JSONObject(gameMap).toString()));
    }

    private void callGame(String method, String[] data) {
        Map<String, Object> gameMap = new HashMap<>();
        gameMap.put("act", method);
        gameMap.put("data", data);
        doCallGame(StringUtil.toJsString(new JSONObject(gameMap).toString()));
    }

    private void doCallGame(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page must define a global callgame function, which receives the message as
                // one string argument.
                String jsUrl = "callgame(\"" + data + "\")";
                // evaluateJavascript needs KitKat or later, and its return value is ignored; older
                // versions run the call through a javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    gameView.evaluateJavascript(jsUrl, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    gameView.loadUrl("javascript:" + jsUrl);
                }
            }
        });
    }
}
