/*
 * Builds the init request from GameSdk's app id and key plus the app version, device id and
 * package name, then sends it with ApiService.initGame and maps the reply onto IInitListener.
 * initSuccess always receives an empty string. initFail receives the server's error message, an
 * empty string when the body could not be parsed, or a text built from the IOException.
 */
package com.garsarix.sdk.api;

import android.content.Context;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.data.GameInfo;
import com.garsarix.sdk.GameSdk;
import com.garsarix.sdk.utils.DeviceUtil;
import com.garsarix.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Fetches the game configuration from the server and stores it in GameSdk when the server reports
 * success.
 */
public class InitRequest {
    final Context context;
    /**
     * May be null; it is checked before each callback, and the request is sent either way.
     */
    final GameListener.IInitListener initListener;

    /**
     * 初始化游戏请求构造器
     * @param context 上下文
     * @param initListener 初始化监听器
     */
    public InitRequest(Context context, GameListener.IInitListener initListener) {
        this.context = context;
        this.initListener = initListener;
    }

    /**
     * 初始化游戏SDK
     * @param data 未使用的可变参数
     */
    public void initGame(String... data) {
        // 参数1: 请求参数映射
        // 将应用ID,应用密钥,应用版本,设备ID,包名等信息放入请求参数
        HashMap<String, String> m = new HashMap<>();
        m.put("appid", GameSdk.getInstance().getAppId());
        m.put("appkey", GameSdk.getInstance().getAppKey());
        m.put("appver", DeviceUtil.getVersion(context));
        m.put("idfa", DeviceUtil.getDeviceID(context));
        m.put("package", DeviceUtil.getPackageName(context));

        // 参数2: 请求回调监听器
        // 处理服务器返回的游戏配置信息，并回调初始化结果
        ApiService.initGame(m, new GameListener.IRequestListener() {
            @Override
            public void requestSuccess(String json) {
                GameInfo gameInfo = JsonUtil.fromJson(json, GameInfo.class);
                // An unparseable body and a non-zero error code both land in the else branch, and
                // GameSdk's stored game info is left unchanged in either case.
                if (gameInfo != null && gameInfo.getErrorCode() == 0) {
                    // 保存游戏配置信息
                    GameSdk.getInstance().setGameInfo(gameInfo);
                    // 回调初始化成功
                    if (initListener != null) {
                        initListener.initSuccess("");
                    }
                } else {
                    if (initListener != null) {
                        // Stays empty when parsing failed.
                        String msg = "";
                        if (gameInfo != null) {
                            msg = gameInfo.getErrorMessage();
                        }
                        initListener.initFail(msg);
                    }
                }
            }

            @Override
            public void requestFail(IOException e) {
                // 请求失败处理
                if (initListener != null)
                    initListener.initFail("init call error! error is: " + e.getLocalizedMessage());
            }
        });
    }
}
