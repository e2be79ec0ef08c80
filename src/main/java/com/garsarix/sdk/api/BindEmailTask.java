/*
 * Checks that a current user exists and that the email and password look valid, then posts them
 * with the user's access token to the bind-email endpoint. The reply is parsed as a UserInfo:
 * error code 0 closes LoginLauncher's dialog and saves the returned user, any other code toasts
 * the server message, and a reply that does not parse is reported with error code 3.
 */
package com.garsarix.sdk.api;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.JsonUtil;
import com.garsarix.sdk.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Binds an email and password to the current user. Like ChangePassword, the listener hears of it
 * only while GameSdk reports not logged in.
 */
public class BindEmailTask {
    final Context context;
    final GameListener.ILoginListener loginListener;

    public BindEmailTask(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    public void bindEmail(String email, String password) {
        String userId = UserAccounts.getInstance().getCurrentUserId();
        // Failing local checks send nothing; the listener, if told, gets a null UserInfo.
        if (StringUtils.isEmpty(userId) || !StringUtils.isValidEmail(email) || StringUtils.isEmpty(password)) {
            if (!GameSdk.getInstance().isLoggedIn() && null != loginListener)
                loginListener.loginFail(null);
            return;
        }

        HashMap<String, String> m = new HashMap<>();
        // userId, appid, package and access_token identify the caller; email and password are the
        // credentials being bound.
        m.put("userId", userId);
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("email", email);
        m.put("password", password);
        m.put("package", DeviceUtil.getPackageName(context));
        m.put("access_token", UserAccounts.getInstance().getCurrentUser().getToken());

        ApiService.bindEmail(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                if (userInfo == null) {
                    if (!GameSdk.getInstance().isLoggedIn() && null != loginListener) {
                        UserInfo errorLogin = new UserInfo();
                        // A fresh UserInfo with only error code 3 set marks a reply that did not
                        // parse.
                        errorLogin.setErrorCode(3);
                        loginListener.loginFail(errorLogin);
                    }
                } else if (userInfo.getErrorCode() == 0) {
                    // The dialog is dismissed and the returned user saved before the listener
                    // hears of success.
                    LoginLauncher.getInstance().dismissDialog(context);
                    UserAccounts.getInstance().saveUser(userInfo);
                    if (!GameSdk.getInstance().isLoggedIn() && null != loginListener)
                        loginListener.loginSuccess(userInfo);
                } else {
                    ToastUtils.show(userInfo.getErrorMessage());
                    if (!GameSdk.getInstance().isLoggedIn() && null != loginListener)
                        loginListener.loginFail(userInfo);
                }
            }

            @Override
            public void requestFail(IOException e) {
                // A network failure only shows a toast; the listener is not called on this path.
                ToastUtils.show(e.getLocalizedMessage());
            }
        });
    }
}
