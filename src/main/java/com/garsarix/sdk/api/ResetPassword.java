/*
 * Sets a new password using an email and a reset token, posted through ApiService.resetPassword
 * under the keys resetPwdToken and newPassword. On a zero error code it dismisses the login
 * dialog, stores the returned user and calls loginSuccess, treating the reply as a login. A
 * non-zero code is toasted and handed to loginFail.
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

public class ResetPassword {
    final Context context;
    final GameListener.ILoginListener loginListener;

    /**
     * 初始化重置密码
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public ResetPassword(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * 重置用户密码
     * @param data 参数数组: [email, token, newPassword]
     */
    public void resetPassword(String... data) {
        // Null or short arguments are checked before indexing; this return and the empty-field
        // return below both end with no callback or toast.
        if (null == data || data.length < 3)
            return;

        String email = data[0];
        String token = data[1];
        String newPassword = data[2];
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(token) || StringUtils.isEmpty(newPassword))
            return;

        HashMap<String, String> m = new HashMap<>();
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("email", email);
        m.put("resetPwdToken", token);
        m.put("newPassword", newPassword);
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.resetPassword(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                // An unparseable body is ignored with no toast and no callback.
                if (null != userInfo) {
                    if (userInfo.getErrorCode() == 0) {
                        LoginLauncher.getInstance().dismissDialog(context);
                        UserAccounts.getInstance().saveUser(userInfo);
                        if (null != loginListener)
                            loginListener.loginSuccess(userInfo);
                    } else {
                        ToastUtils.show(userInfo.getErrorMessage());
                        if (null != loginListener)
                            loginListener.loginFail(userInfo);
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                // Network failure reaches the listener with a null UserInfo.
                if (null != loginListener)
                    loginListener.loginFail(null);
            }
        });
    }
}
