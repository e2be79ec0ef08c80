/*
 * Sends the game's role details, together with the current user id, app id and package name, to
 * ApiService.uploadRoleInfo. Both callbacks are empty, so neither server errors nor network
 * failures are seen by the caller.
 */
package com.garsarix.sdk.api;

import android.content.Context;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.manager.UserAccounts;
import com.garsarix.sdk.utils.DeviceUtil;

import java.io.IOException;
import java.util.HashMap;

public class RoleInfoReporter {
    final Context context;

    /**
     * 初始化角色信息上报
     * @param context 上下文
     */
    public RoleInfoReporter(Context context) {
        this.context = context;
    }

    /**
     * 上报角色信息到服务器
     * @param params 参数数组: [roleId, roleName, zoneId, zoneName, level, vipLevel]
     */
    public void reportRoleInfo(String... params) {
        // 参数1: 请求参数映射
        HashMap<String, String> m = new HashMap<>();
        // params must hold at least six entries in the documented order; fewer throws
        // ArrayIndexOutOfBoundsException, and the values are sent as given.
        m.put("roleId", params[0]);
        m.put("roleName", params[1]);
        m.put("zoneId", params[2]);
        m.put("zoneName", params[3]);
        m.put("level", params[4]);
        m.put("vipLevel", params[5]);
        // There is no login check; whatever getCurrentUserId returns, empty or not, is put into
        // the map.
        m.put("userId", UserAccounts.getInstance().getCurrentUserId());
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("package", DeviceUtil.getPackageName(context));

        // 参数2: 请求回调监听器，结果被忽略
        ApiService.uploadRoleInfo(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
            }

            @Override
            public void requestFail(IOException e) {
            }
        });
    }
}
