/*
 * Registers a new account with email and password, using the same input checks as the email login.
 * It also sends the device id, app id and package name to ApiService.emailRegister. On a zero
 * error code the returned user is saved to UserAccounts. Its id is set as the AppsFlyerLib
 * customer user id, the login dialog is dismissed and loginSuccess is called. Failures follow the
 * login pattern: null for bad input or network errors, error code 3 for an unparseable body, the
 * server's UserInfo for a server error.
 */
package com.garsarix.sdk.api;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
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

public class EmailRegister {
    final Context context;
    final GameListener.ILoginListener loginListener;

    /**
     * 初始化邮箱注册
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public EmailRegister(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * 使用邮箱注册新账号
     * @param data 参数数组: [email, password]
     */
    public void registerWithEmail(String... data) {
        String email = data[0];
        String password = data[1];
        // Both checks run before any request, so a bad email or empty password never reaches the
        // server.
        if (!StringUtils.isValidEmail(email) || StringUtils.isEmpty(password)) {
            if (null != loginListener)
                loginListener.loginFail(null);
            return;
        }

        HashMap<String, String> m = new HashMap<>();
        m.put("email", email);
        m.put("password", password);
        // Registration sends the device id, which the email password login request does not.
        m.put("idfa", DeviceUtil.getDeviceID(context));
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.emailRegister(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                UserInfo errorLogin = null;
                if (userInfo == null) {
                    if (null == loginListener) return;
                    errorLogin = new UserInfo();
                    errorLogin.setErrorCode(3);
                } else {
                    if (userInfo.getErrorCode() == 0) {
                        // The user is saved and the attribution id set before the dialog is
                        // dismissed.
                        UserAccounts.getInstance().saveUser(userInfo);
                        AppsFlyerLib.getInstance().setCustomerUserId(userInfo.getUserId());
                        LoginLauncher.getInstance().dismissDialog(context);
                        if (null != loginListener)
                            loginListener.loginSuccess(userInfo);
                        return;
                    } else {
                        ToastUtils.show(userInfo.getErrorMessage());
                        if (null == loginListener) return;
                        errorLogin = userInfo;
                    }
                }
                // loginListener is non-null here because both branches above return when it is
                // null.
                loginListener.loginFail(errorLogin);
            }

            @Override
            public void requestFail(IOException e) {
                // A network failure passes null rather than a UserInfo with an error code.
                if (null != loginListener)
                    loginListener.loginFail(null);
            }
        });
    }
}
