/*
 * Reads and writes values in the app-private SharedPreferences file named "garsaRix". Every method
 * opens that same file, so the getters read back values put here under the same key.
 */
package com.garsarix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Returns an open editor; its changes are saved only after the caller calls apply or commit.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("garsaRix",
                Context.MODE_PRIVATE)
                .edit();
    }

    /**
     * Returns defValue when the key is missing from the file.
     */
    public static int getInt(Context context, String key, int defValue) {
        return context
                .getSharedPreferences(
                        "garsaRix",
                        Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return context
                .getSharedPreferences(
                        "garsaRix",
                        Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(
                                                    "garsaRix",
                                                    Context.MODE_PRIVATE)
                                                .edit();
        edit.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        edit.apply();
    }
}
