/*
 * Sends signed form POSTs and hands the replies back on the main thread. buildRequestBody adds a
 * language and a sign to the parameters, encodes them as JSON through DataCodec, and wraps the
 * result in one form field. post sends that body asynchronously on a shared OkHttp client. On a
 * reply, notifySuccess decodes the body on the main thread and notifyFailure reports an
 * IOException there, both through GameSdk.runOnMainThread.
 */
package com.garsarix.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.garsarix.sdk.GameListener;
import com.garsarix.sdk.GameSdk;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    /**
     * Shared by every post call; getHttpClient creates it on first use and then reuses it.
     */
    private static OkHttpClient httpClient;
    /**
     * When set and non-empty, it replaces the default User-Agent header on each post.
     */
    private static String userAgent;

    private static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                            .build();
        }
        return httpClient;
    }

    /**
     * Changes the caller's map: it adds "language" when absent and always adds "sign". A null map
     * is replaced by a new one, so only "language" and "sign" are sent.
     */
    public static RequestBody buildRequestBody(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // An existing "language" value is kept, even an empty one; only a missing key gets the
        // device language.
        if(!params.containsKey("language")){
            params.put("language",DeviceUtil.getDeviceLanguage());
        }

        //按照key从小到大排序
        Map<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        // The sign input is the values alone, joined in ascending key order with no separators,
        // then a fixed suffix constant is appended and the result is hashed with MD5. For example,
        // {uid="7", language="en"} joins to "en7" plus the suffix. A null value is appended as the
        // text "null".
        treeMap.putAll(params);
        Iterator iterator = treeMap.entrySet().iterator();
        StringBuilder bodyStringStringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String val = (String) entry.getValue();
            //拼接Value成MD5加密前的String
            bodyStringStringBuilder.append(val);
        }
        //拼接SK,然后对拼接后的String进行MD5加密 得到sign
        String sign = HashUtil.md5(bodyStringStringBuilder.append("YOUR_ACCESS_SK").toString());
        //将sign放到参数params里
        params.put("sign", sign);
        //将params转成JsonObject
        //然后将JsonObject转成String  并通过特定的加密算法加密成String
        String data = DataCodec.encode(JsonUtil.toJson(params));
        // params now holds "sign" as well, computed before it was added, so the sign covers only
        // the other values. The map becomes JSON, passes through DataCodec.encode and is sent as
        // the single form field "data".
        return new FormBody.Builder()
                .add("data", data)
                .build();
    }

    public static void setUserAgent(String useragent) {
        userAgent = useragent;
    }

    /**
     * Returns at once; the request runs on OkHttp's own thread, and the listener hears back on the
     * main thread.
     */
    public static void post(String url, HashMap<String,String> params,
                             final GameListener.IRequestListener listener) {
        RequestBody body = buildRequestBody(params);

        Request.Builder builder = new Request.Builder()
                .post(body)
                .url(url);
        if (!TextUtils.isEmpty(userAgent)) {
            // Removing the header first leaves exactly one User-Agent header on the request.
            builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        }
        Request request = builder
                .build();
        getHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.logError(e.getLocalizedMessage());
                        notifyFailure(e, listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only status 200 counts as success. Any other code, other 2xx codes
                        // included, closes the response and reports its status message as an
                        // IOException.
                        if (response.code() == 200) {
                            // string() reads the whole body and closes it, so the body is read
                            // here even when the listener is null.
                            notifySuccess(response.body().string(), listener);
                        } else {
                            response.close();
                            notifyFailure(new IOException(response.message()), listener);
                        }
                    }
                });
    }

    /**
     * Builds key=value pairs joined by "&", encoding only the values with Uri.encode, then drops
     * the trailing "&". For example, {a="1 2"} gives "a=1%202", and an empty map gives "".
     */
    public static String toQueryString(Map<String, String> param) {
        StringBuffer stringBuffer = new StringBuffer("");
        if (!param.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator =
                    param.entrySet()
                        .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator
                        .next();
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(Uri.encode(entry.getValue()))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    /**
     * A null listener means the failure is dropped; otherwise the callback runs on the main
     * thread.
     */
    private static void notifyFailure(final IOException e, final GameListener.IRequestListener listener) {
        if (listener != null) {
            GameSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.requestFail(e);
                }
            });
        }
    }

    private static void notifySuccess(final String json,
                                      final GameListener.IRequestListener listener) {
        if (listener != null) {
            GameSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Decoding with DataCodec.decode happens inside the Runnable, so it runs on
                    // the main thread, not the network thread.
                    listener.requestSuccess(DataCodec.decode(json));
                }
            });
        }
    }
}
