/*
 * Logs in with an email and a verification code, posting them via ApiService.emailCodeLogin. On a
 * zero error code it only calls loginSuccess; it neither saves the user to UserAccounts nor
 * dismisses the login dialog. Server and network errors are shown as toasts and never reach the
 * listener, and an unparseable body is dropped with no feedback at all.
 */
package com.garsarix.sdk.api;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.R;
import com.garsarix.sdk.data.UserInfo;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.JsonUtil;
import com.garsarix.sdk.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class EmailCodeLogin {
    final Context context;
    final GameListener.ILoginListener loginListener;

    /**
     * 初始化邮箱验证码登录
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public EmailCodeLogin(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
    }

    /**
     * 使用邮箱和验证码登录
     * @param data 参数数组: [email, code]
     */
    public void loginWithEmailCode(String... data) {
        String email = data[0];
        // An empty email returns with no callback or toast; the code in data[1] is read only after
        // this check and is sent as given.
        if (StringUtils.isEmpty(email))
            return;

        String code = data[1];

        HashMap<String, String> m = new HashMap<>();
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("email", email);
        m.put("code", code);
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.emailCodeLogin(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                // A null parse result skips both branches, so neither toast nor listener fires.
                if (userInfo != null) {
                    if (userInfo.getErrorCode() == 0) {
                        if (null != loginListener)
                            loginListener.loginSuccess(userInfo);
                    } else {
                        ToastUtils.show(userInfo.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                // Network failure only shows a toast; the listener is not told.
                ToastUtils.show(R.string.txt_network_error);
            }
        });
    }
}
