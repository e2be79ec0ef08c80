package com.garsarix.dzut.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SPUtil {

    /**
     * A local user id, made on first use and kept in the preferences.
     */
    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dzut", Context.MODE_PRIVATE);
        // A missing id and a blank one are treated alike, and both get a new one.
        String userId = prefs.getString("userid", "");
        if (StringUtil.isEmpty(userId)) {
            // 32 hex characters, a random UUID without its dashes.
            userId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("userid", userId).apply();
        }
        return userId;
    }
}
