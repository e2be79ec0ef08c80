/*
 * Wraps Gson in both directions with a fresh Gson for each call. fromJson returns null on
 * malformed JSON and toJson returns an empty string on any failure, logging a warning in each
 * case.
 */
package com.garsarix.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        T t;
        // Only JsonSyntaxException is caught here; other Gson exceptions reach the caller.
        try {
            t = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e){
            t = null;
            LogUtil.logWarning(e.getLocalizedMessage());
        }
        return t;
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        String json = "";
        try {
            json = gson.toJson(obj);
        } catch (Exception e) {
            LogUtil.logWarning(e.getLocalizedMessage());
        }
        return json;
    }
}
