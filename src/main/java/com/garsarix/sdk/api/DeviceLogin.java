/*
 * Logs in with the device id, posting it with the app id and package name through
 * ApiService.deviceLogin. On a zero error code it stores the returned user in UserAccounts. It
 * then sets that user id as the customer user id in AppsFlyerLib before calling loginSuccess.
 * Unparseable bodies and network failures both reach loginFail with a new UserInfo holding error
 * code 3. Server errors are toasted and the server's own UserInfo is passed on. No callback here
 * depends on GameSdk's login state.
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

import java.io.IOException;
import java.util.HashMap;

public class DeviceLogin {
    final Context context;
    final GameListener.ILoginListener loginListener;
    /**
     * When true, a successful login also dismisses the login dialog; the two-argument constructor
     * sets it to true.
     */
    final boolean saveSession;

    /**
     * 初始化设备登录
     * @param context 上下文
     * @param loginListener 登录监听器
     */
    public DeviceLogin(Context context, GameListener.ILoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        this.saveSession = true;
    }

    /**
     * 初始化设备登录（可控制成功后是否关闭登录对话框）
     * @param context 上下文
     * @param loginListener 登录监听器
     * @param saveSession 成功后是否关闭登录对话框
     */
    public DeviceLogin(Context context, GameListener.ILoginListener loginListener, boolean saveSession) {
        this.context = context;
        this.loginListener = loginListener;
        this.saveSession = saveSession;
    }

    /**
     * 使用设备ID登录
     * @param data 未使用的可变参数
     */
    public void loginWithDevice(String... data) {
        // The varargs are ignored; every request field comes from the context and GameSdk.
        HashMap<String, String> m = new HashMap<>();
        m.put("idfa", DeviceUtil.getDeviceID(context));
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(context));

        ApiService.deviceLogin(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                UserInfo userInfo = JsonUtil.fromJson(json, UserInfo.class);
                UserInfo errorLogin = null;
                if (userInfo == null) {
                    if (null == loginListener) return;
                    errorLogin = new UserInfo();
                    errorLogin.setErrorCode(3);
                } else {
                    // Only error code 0 counts as success; any other value, including codes the
                    // client does not know, goes to the toast-and-fail path.
                    if (userInfo.getErrorCode() == 0) {
                        if (saveSession)
                            LoginLauncher.getInstance().dismissDialog(context);
                        UserAccounts.getInstance().saveUser(userInfo);
                        // Runs after saveUser on every successful login, whether or not
                        // saveSession allowed the dialog to be dismissed.
                        AppsFlyerLib.getInstance().setCustomerUserId(userInfo.getUserId());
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
                // Same error code 3 as the unparseable-body case, so listeners cannot tell the two
                // apart.
                if (null != loginListener) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setErrorCode(3);
                    loginListener.loginFail(userInfo);
                }
            }
        });
    }
}
