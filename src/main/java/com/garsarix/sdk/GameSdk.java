/*
 * Process-wide singleton that holds the app id and key, the init and login flags, the server's
 * GameInfo, the last reported role and the floating menu. init must succeed first: it stores the
 * activity and credentials, runs InitRequest, and on success marks the SDK initialized and sets up
 * UserAccounts. login hands LoginLauncher an inner listener that records the user, creates the
 * floating menu when allowed, tags AppsFlyer and forwards to the game's listener. pay and
 * reportRole do nothing until both flags are set, and the lifecycle methods hide, show or tear
 * down the menu and payment state.
 */
package com.garsarix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.garsarix.sdk.api.InitRequest;
import com.garsarix.sdk.api.RoleInfoReporter;
import com.garsarix.sdk.data.GameInfo;
import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.data.RoleInfo;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.PayManager;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.ui.FloatMenuManager;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.HttpUtil;
import com.garsarix.sdk.utils.LogUtil;
import com.garsarix.sdk.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * The SDK: what the app calls, and the state its screens and requests share.
 */
public class GameSdk {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile GameSdk instance;
    public Activity activity;
    private Map<String, Object> extras;
    private String appId;
    private String appKey;
    private boolean initialized;
    private boolean loggedIn;
    private Handler mainHandler;
    private String userId;
    /**
     * The game's listener from the latest login call; innerLoginListener forwards to it only when
     * it is not null.
     */
    private GameListener.ILoginListener loginListener;
    private FloatMenuManager floatWindow;
    private GameInfo gameInfo;
    private RoleInfo roleInfo;
    private final GameListener.ILoginListener innerLoginListener = new GameListener.ILoginListener() {
        public void loginFail(UserInfo userInfo) {
            if (GameSdk.this.loginListener != null) GameSdk.this.loginListener.loginFail(userInfo);
        }

        public void loginSuccess(UserInfo userInfo) {
            if (userInfo != null) {
                GameSdk.this.userId = userInfo.getUserId();

                // Only the first success sees loggedIn false, since nothing in this class sets it
                // back; later successes still update userId and notify the game, but do not start
                // PayManager again.
                final boolean isLoginSuccess = !GameSdk.this.loggedIn;
                GameSdk.this.loggedIn = true;

                if (GameSdk.this.isAssistiveOpen()) {
                    // The menu is made once and kept until onDestroy; it is built on the activity
                    // stored by init.
                    if (GameSdk.this.floatWindow == null) {
                        GameSdk.this.floatWindow = new FloatMenuManager(GameSdk.getInstance().activity);
                        GameSdk.this.floatWindow.show();
                    }
                }

                AppsFlyerLib.getInstance().setCustomerUserId(GameSdk.this.userId);

                if (GameSdk.this.loginListener != null) GameSdk.this.loginListener.loginSuccess(userInfo);

                if (isLoginSuccess) {
                    // PayManager.init runs on a new plain thread rather than the main thread.
                    new Thread(new Runnable() {
                        public void run() {

                            PayManager.getInstance().init(GameSdk.this.activity);
                        }
                    }).start();
                }
            }
        }

        public void loginUnKnowException() {
            if (GameSdk.this.loginListener != null) GameSdk.this.loginListener.loginUnKnowException();
        }
    };

    private GameSdk() {

        this.gameInfo = null;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static GameSdk getInstance() {

        if (instance == null) {
            synchronized (GameSdk.class) {
                if (instance == null) {
                    instance = new GameSdk();
                }
            }
        }

        return instance;
    }

    public void onCreate() {
    }

    public void enableDebugLog(boolean debug) {

        LogUtil.setDebug(debug);
    }

    public String getAppId() {

        return this.appId;
    }

    public void login(Context context, GameListener.ILoginListener loginListener) {

        this.loginListener = loginListener;
        LoginLauncher.getInstance().login(context, this.innerLoginListener);
    }

    public void pay(Context context, OrderInfo orderInfo, GameListener.IPayListener payListener) {

        // A call before init succeeds or before login gives no callback at all to payListener.
        if (this.initialized && this.loggedIn)
            PayManager.getInstance().pay(context, orderInfo, payListener);
    }

    public void reportRole(Context context, RoleInfo roleInfo) {

        if (this.initialized && this.loggedIn && roleInfo != null) {
            // Stored for getRoleInfo before the report is sent; a null role or a call before login
            // leaves the previous one in place.
            this.roleInfo = roleInfo;
            RoleInfoReporter roleInfoReporter = new RoleInfoReporter(context);
            roleInfoReporter.reportRoleInfo(roleInfo.getRoleId(), roleInfo.getRoleName(), roleInfo.getZoneId(), roleInfo.getZoneName(), roleInfo.getRoleLevel(), roleInfo.getRoleVipLevel());
        }
    }

    public void init(Context context, String appId, String appKey, GameListener.IInitListener initListener) {

        // A second call answers success with an empty message and sends no new request.
        if (this.initialized) {
            if (initListener != null) initListener.initSuccess("");

            return;
        }

        if (context == null || StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey)) {
            if (initListener != null)
                initListener.initFail("context is null or appid / appkey is empty");

            return;
        }

        // context must be an Activity or the cast throws ClassCastException; it is kept for
        // InitRequest, UserAccounts, the floating menu and PayManager.
        this.activity = (Activity) context;
        this.appId = appId;
        this.appKey = appKey;

        HttpUtil.setUserAgent(DeviceUtil.getUserAgent(context));

        InitRequest initRequest = new InitRequest(this.activity, new GameListener.IInitListener() {
            public void initFail(String msg) {

                if (initListener != null) initListener.initFail(msg);
            }

            public void initSuccess(String msg) {

                // initialized is set only here, so a failed or unfinished init leaves pay,
                // reportRole and the lifecycle hooks inactive.
                GameSdk.this.initialized = true;

                UserAccounts.getInstance().init(GameSdk.this.activity);

                if (initListener != null) initListener.initSuccess("");
            }
        });
        initRequest.initGame();
    }

    public void setGameInfo(GameInfo gameInfo) {

        this.gameInfo = gameInfo;
    }

    public void runOnMainThread(Runnable r) {

        // Always posts, so r runs later on the main looper even when called from the main thread.
        if (this.mainHandler != null) this.mainHandler.post(r);
        else if (this.activity != null) this.activity.runOnUiThread(r);
    }

    public void setExtras(Map<String, Object> extras) {

        this.extras = extras;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return PayManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public String getAppKey() {

        return this.appKey;
    }

    public Map<String, Object> getExtras() {

        return this.extras;
    }

    public RoleInfo getRoleInfo() {

        return this.roleInfo;
    }

    public GameInfo getGameInfo() {

        return this.gameInfo;
    }

    public boolean isStoreOpen() {

        // A store status of 2 turns this off; with no GameInfo yet it is false.
        if (this.gameInfo != null) return this.gameInfo.getStoreStatus() != 2;

        return false;
    }

    public boolean isMailSupported() {

        if (this.gameInfo != null)
            return this.gameInfo.getStoreStatus() != 2 && !StringUtils.isEmpty(this.gameInfo.getSupportMail());

        // Unlike the other checks, no GameInfo yet means true.
        return true;
    }

    public boolean isAssistiveOpen() {

        // Needs the assistive flag to be 1 and the store status not 2: flag 1 with status 0 gives
        // true, flag 1 with status 2 gives false.
        if (this.gameInfo != null)
            return this.gameInfo.getAssativeOpen() == 1 && this.gameInfo.getStoreStatus() != 2;

        return false;
    }

    public boolean isInitialized() {

        return this.initialized;
    }

    public boolean isLoggedIn() {

        return this.loggedIn;
    }

    public void onPause() {

        if (this.initialized) {
            if (this.activity != null) {
                if (this.floatWindow != null) this.floatWindow.hide();
            }
        }
    }

    public void onResume() {

        if (this.initialized) {
            if (this.activity != null) {
                if (this.floatWindow != null) this.floatWindow.show();
            }
        }
    }

    public void onDestroy() {

        if (this.initialized) {
            // LoginLauncher and the floating menu are released only after a successful init;
            // clearing floatWindow lets a later login build a new menu.
            LoginLauncher.getInstance().release();
            if (this.floatWindow != null) {
                this.floatWindow.destroy();
                this.floatWindow = null;
            }
        }

        // PayManager is released and the image memory cache cleared even when init never
        // succeeded.
        PayManager.getInstance().release();

        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().clearMemoryCache();
    }
}
