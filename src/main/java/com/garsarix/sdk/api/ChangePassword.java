/*
 * Sends a password change for the current user. It reads the stored user id and access token from
 * UserAccounts and checks that neither password is empty. It then posts everything through
 * ApiService.changePassword. On a zero error code it dismisses the login dialog and stores the
 * returned user. Server error messages are toasted whatever the login state, but every listener
 * call also requires a non-null listener, so a logged-in caller only ever sees that toast.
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
 * Changes the current user's password. The listener is notified only while GameSdk reports not
 * logged in.
 */
public class ChangePassword {
    final Context context;
    /**
     * May be null; each use below is guarded by a null check or by an earlier return.
     */
    final GameListener.ILoginListener loginListener;

    /**
     * 初始化修改密码
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public ChangePassword(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * 修改用户密码
     * @param data 参数数组: [oldPassword, newPassword]
     */
    public void changePassword(String... data) {
        // An empty id means no stored user, and the check below then stops before any request is
        // built.
        String userId = UserAccounts.getInstance().getCurrentUserId();
        String oldPassword = data[0];
        String newPassword = data[1];
        // Input failures report a null UserInfo rather than one carrying an error code, so
        // listeners must accept a null argument.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
            if (!GameSdk.getInstance().isLoggedIn() && null != loginListener)
                loginListener.loginFail(null);
            return;
        }

        HashMap<String, String> m = new HashMap<>();
        m.put("userId", userId);
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("oldPassword", oldPassword);
        m.put("newPassword", newPassword);
        m.put("package", DeviceUtil.getPackageName(context));
        m.put("access_token", UserAccounts.getInstance().getCurrentUser().getToken());

        ApiService.changePassword(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                // A null result means the body could not be parsed into UserInfo; that case
                // becomes a new UserInfo with error code 3.
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                UserInfo errorLogin = null;
                if (userInfo == null) {
                    if (GameSdk.getInstance().isLoggedIn() || null == loginListener) return;
                    errorLogin = new UserInfo();
                    errorLogin.setErrorCode(3);
                } else {
                    // On success the dialog is dismissed before the user is saved, and the save
                    // happens even when the listener call is then skipped.
                    if (userInfo.getErrorCode() == 0) {
                        LoginLauncher.getInstance().dismissDialog(context);
                        UserAccounts.getInstance().saveUser(userInfo);
                        if (!GameSdk.getInstance().isLoggedIn() && null != loginListener)
                            loginListener.loginSuccess(userInfo);
                        return;
                    } else {
                        // The toast is shown in every login state; only the listener call that
                        // follows is gated.
                        ToastUtils.show(userInfo.getErrorMessage());
                        if (GameSdk.getInstance().isLoggedIn() || null == loginListener) return;
                    }
                    errorLogin = userInfo;
                }
                // Reached only after the returns above have passed, so loginListener is non-null
                // here.
                loginListener.loginFail(errorLogin);
            }

            @Override
            public void requestFail(IOException e) {
                // A network failure is reported with error code 3, the same value used for an
                // unparseable body.
                if (!GameSdk.getInstance().isLoggedIn() && null != loginListener) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setErrorCode(3);
                    loginListener.loginFail(userInfo);
                }
            }
        });
    }
}
