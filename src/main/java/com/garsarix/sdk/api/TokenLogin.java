/*
 * Restores a session by sending the stored user id and access token from UserAccounts to
 * ApiService.tokenLogin. With no stored user id it fails at once with a null UserInfo. On a zero
 * error code the returned user replaces the stored one, the login dialog is dismissed if
 * saveSession is true, and loginSuccess is called. A server error is toasted and passed to
 * loginFail, an unparseable body gives error code 3, and a network failure gives null.
 */
package com.garsarix.sdk.api;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.manager.LoginLauncher;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.JsonUtil;
import com.garsarix.sdk.utils.StringUtils;
import com.garsarix.sdk.GameSdk;

import java.io.IOException;
import java.util.HashMap;

public class TokenLogin {
    final Context context;
    final GameListener.ILoginListener loginListener;

    /**
     * Controls only whether a successful login dismisses the login dialog; the user is saved
     * either way. The two-argument constructor sets it to true.
     */
    final boolean saveSession;

    /**
     * 初始化Token登录
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public TokenLogin(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        this.saveSession = true;
    }

    /**
     * 初始化Token登录（可控制成功后是否关闭登录对话框）
     * @param context 上下文
     * @param loginListener 登录监听器
     * @param saveSession 成功后是否关闭登录对话框
     */
    public TokenLogin(Context context, GameListener.ILoginListener loginListener, boolean saveSession) {
        this.context = context;
        this.loginListener = loginListener;
        this.saveSession = saveSession;
    }

    /**
     * 使用Token登录
     * @param data 未使用的可变参数
     */
    public void loginWithToken(String... data) {
        String userId = UserAccounts.getInstance().getCurrentUserId();
        // No stored user id means there is no token to send, so the request is skipped.
        if (StringUtils.isEmpty(userId)) {
            if (null != loginListener)
                loginListener.loginFail(null);
            return;
        }

        HashMap<String, String> m = new HashMap<>();
        m.put("userId", userId);
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("access_token", UserAccounts.getInstance().getCurrentUser().getToken());
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.tokenLogin(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                UserInfo errorLogin = null;
                if (userInfo == null) {
                    if (null == loginListener)
                        return;

                    errorLogin = new UserInfo();
                    errorLogin.setErrorCode(3);
                } else {
                    if (userInfo.getErrorCode() == 0) {
                        // saveUser runs before the optional dismiss, whereas EmailPasswordLogin
                        // dismisses first.
                        UserAccounts.getInstance().saveUser(userInfo);
                        if (saveSession)
                            LoginLauncher.getInstance().dismissDialog(context);
                        if (null != loginListener)
                            loginListener.loginSuccess(userInfo);
                        return;
                    } else {
                        ToastUtils.show(userInfo.getErrorMessage());
                        if (null == loginListener)
                            return;

                        errorLogin = userInfo;
                    }
                }
                // loginListener is non-null here because both branches above return when it is
                // null.
                loginListener.loginFail(errorLogin);
            }

            @Override
            public void requestFail(IOException e) {
                // Unlike DeviceLogin, a network failure passes null rather than error code 3.
                if (null != loginListener)
                    loginListener.loginFail(null);
            }
        });
    }
}
