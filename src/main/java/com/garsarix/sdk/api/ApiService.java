/*
 * Static endpoint table for the SDK server: each method posts the caller's parameter map to
 * BASE_URL plus one fixed path through HttpUtil.post and hands the outcome to the given
 * IRequestListener. The methods add no fields and parse nothing, so callers build the map and read
 * the JSON.
 */
package com.garsarix.sdk.api;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.utils.HttpUtil;

import java.util.HashMap;

/**
 * The SDK server's calls: each posts its parameters to one path.
 */
public class ApiService {
    /**
     * Ends with a slash, so every path below starts without one; for example initGame posts to
     * BASE_URL followed by sdk/init.
     */
    public static final String BASE_URL = "https://open.sdkhost.example/";

    public static void initGame(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "sdk/init", m, listener);
    }

    public static void deviceLogin(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/device_login", m, listener);
    }

    public static void tokenLogin(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/token_login", m, listener);
    }

    public static void emailRegister(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/email_register", m, listener);
    }

    public static void emailLogin(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/email_login", m, listener);
    }

    public static void sendEmailCode(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/send_email_code", m, listener);
    }

    public static void emailCodeLogin(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/email_code_login", m, listener);
    }

    public static void resetPassword(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/reset_password", m, listener);
    }

    public static void changePassword(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/change_password", m, listener);
    }

    public static void bindEmail(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "user/bind_email", m, listener);
    }

    /**
     * The role report goes to role/report, the only path outside the user, sdk and pay groups.
     */
    public static void uploadRoleInfo(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "role/report", m, listener);
    }

    public static void createOrder(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "pay/create_order", m, listener);
    }

    /**
     * Used after a Google Play purchase to have the server verify it; GooglePayTask builds this
     * map.
     */
    public static void googlePay(HashMap<String, String> m, GameListener.IRequestListener listener) {
        HttpUtil.post(BASE_URL + "pay/google_verify", m, listener);
    }

    /** The server's payment page for an order of another method than Google Play. */
    public static String payPageUrl(String orderId) {
        // Builds a URL and sends nothing; orderId is appended without encoding, so A1 gives
        // BASE_URL followed by pay/page?orderId=A1.
        return BASE_URL + "pay/page?orderId=" + orderId;
    }
}
