/*
 * Asks the server to send a verification code to an email. An empty email returns at once;
 * otherwise the email, app id and package name go to ApiService.sendEmailCode. Results are
 * reported only through toasts, since the class takes no listener.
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

public class SendEmailCode {
    final Context context;

    /**
     * 初始化发送邮箱验证码
     * @param context 上下文
     */
    public SendEmailCode(Context context) {
        this.context = context;
    }

    /**
     * 发送邮箱验证码
     * @param data 参数数组: [email]
     */
    public void sendEmailCode(String... data) {
        String email = data[0];
        // Only emptiness is checked here, not email format, unlike EmailPasswordLogin.
        if (StringUtils.isEmpty(email))
            return;

        HashMap<String, String> m = new HashMap<>();
        m.put("email", email);
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.sendEmailCode(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                // An unparseable body shows nothing.
                if (userInfo != null) {
                    if (userInfo.getErrorCode() == 0) {
                        ToastUtils.show(R.string.txt_code_sent_success);
                    } else {
                        ToastUtils.show(userInfo.getErrorMessage());
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                // The same network error string resource is used by EmailCodeLogin.
                ToastUtils.show(R.string.txt_network_error);
            }
        });
    }
}
