package com.garsarix.sdk;

import android.app.Activity;
import android.content.Intent;

import com.garsarix.sdk.data.OrderInfo;
import com.garsarix.sdk.manager.GameSdk2;
import com.garsarix.sdk.utils.LogUtil;

/**
 * The SDK's public face: every call is handed to GameSdk2.
 */
public class GameSdk {
    private static final GameSdk instance = new GameSdk();

    private GameSdk() {
    }

    public static GameSdk getInstance() {

        return instance;
    }

    public void enableDebugLog(boolean debug) {

        LogUtil.setDebug(debug);
    }

    public void init(Activity activity, String appId, String appKey, GameListener.IInitListener initListener) {

        GameSdk2.getInstance().init(activity, appId, appKey, initListener);
    }

    public void login(Activity activity, GameListener.ILoginListener loginListener) {

        GameSdk2.getInstance().login(activity, loginListener);
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameListener.IPayListener payListener) {

        GameSdk2.getInstance().pay(activity, orderInfo, payListener);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        return GameSdk2.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {

        GameSdk2.getInstance().onResume();
    }

    public void onPause() {

        GameSdk2.getInstance().onPause();
    }

    public void onDestroy() {

        GameSdk2.getInstance().destroy();
    }
}
