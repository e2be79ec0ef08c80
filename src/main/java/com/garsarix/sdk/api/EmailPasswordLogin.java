/*
 * Logs in with email and password. The email must pass StringUtils.isValidEmail and the password
 * must be non-empty before ApiService.emailLogin is called. A zero error code dismisses the login
 * dialog, saves the user in UserAccounts and calls loginSuccess. A non-zero code is toasted and
 * passed to loginFail. An unparseable body yields a new UserInfo with error code 3, while invalid
 * input and network failures call loginFail with null.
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

public class EmailPasswordLogin {
    final Context context;
    final GameListener.ILoginListener loginListener;

    /**
     * 初始化邮箱密码登录
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public EmailPasswordLogin(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * 使用邮箱和密码登录
     * @param data 参数数组: [email, password]
     */
    public void loginWithPassword(String... data) {
        String email = data[0];
        String password = data[1];
        // Invalid input fails synchronously, before any request is made, with a null argument.
        if (!StringUtils.isValidEmail(email) || StringUtils.isEmpty(password)) {
            if (null != loginListener)
                loginListener.loginFail(null);
            return;
        }

        HashMap<String, String> m = new HashMap<>();
        m.put("email", email);
        m.put("password", password);
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.emailLogin(m, new GameListener.IRequestListener() {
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
                        // The dialog is closed before the user is saved, the reverse of the order
                        // used in EmailRegister.
                        LoginLauncher.getInstance().dismissDialog(context);
                        UserAccounts.getInstance().saveUser(userInfo);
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
                // Unlike the parse failure above, a network failure passes null, so listeners get
                // no error code in this case.
                if (null != loginListener)
                    loginListener.loginFail(null);
            }
        });
    }
}
