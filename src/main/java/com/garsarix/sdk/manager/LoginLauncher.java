/*
 * Holds a single process-wide login entry point. login checks that the SDK is initialized and
 * stores the caller's listener. It then picks a path: token login when a current user is saved,
 * the main UI activity when the store flag is open, otherwise device login. The token and device
 * login helpers receive the listener by reading it back from the singleton, so it must be stored
 * before they are built.
 */
package com.garsarix.sdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.activity.GameMainUIActivity;
import com.garsarix.sdk.api.DeviceLogin;
import com.garsarix.sdk.api.TokenLogin;

public class LoginLauncher {
    private static volatile LoginLauncher instance;

    private GameListener.ILoginListener loginListener;

    private final Dialog dialog = null;

    private LoginLauncher() {
    }

    /**
     * Uses double-checked locking on the volatile field so concurrent first calls create only one
     * instance.
     */
    public static LoginLauncher getInstance() {

        if (instance == null) {
            synchronized (LoginLauncher.class) {
                if (instance == null) {
                    instance = new LoginLauncher();
                }
            }
        }
        return instance;
    }

    public GameListener.ILoginListener getLoginListener() {

        return this.loginListener;
    }

    public void dismissDialog(Context context) {

        if (this.dialog != null) if (this.dialog.isShowing()) this.dialog.dismiss();

        // The context is cast to Activity, so passing a non-Activity context here throws
        // ClassCastException.
        if (context != null) ((Activity) context).finish();
    }

    public void login(Context context, GameListener.ILoginListener loginListener) {

        // A null context or null listener returns silently, and nobody is told that the login did
        // not start.
        if (loginListener == null || context == null) return;

        if (!GameSdk.getInstance().isInitialized()) {
            if (loginListener != null) loginListener.loginUnKnowException();

            return;
        }

        // Stored before either branch runs, because the login helpers below fetch the listener
        // through getLoginListener rather than taking the argument directly.
        this.loginListener = loginListener;
        if (UserAccounts.getInstance().getCurrentUser() != null) {
            TokenLogin tokenLogin = new TokenLogin(context, LoginLauncher.getInstance().getLoginListener(), false);
            tokenLogin.loginWithToken();
        } else {
            if (GameSdk.getInstance().isStoreOpen()) {
                Intent intent = new Intent(context, GameMainUIActivity.class);
                context.startActivity(intent);
            } else {
                DeviceLogin deviceLogin = new DeviceLogin(context, LoginLauncher.getInstance().getLoginListener(), false);
                deviceLogin.loginWithDevice();
            }
        }
    }

    public void release() {
    }
}
