/*
 * Writes error and warning lines to the Android log under one tag, but only while the shared
 * sDebug flag is true. The flag starts false, so nothing is logged until setDebug(true) is called.
 */
package com.garsarix.sdk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "garsaRix";
    /**
     * Public, so it can be changed directly as well as through setDebug.
     */
    public static boolean sDebug = false;

    public static void logError(String text) {
        if (sDebug) {
            Log.e(TAG, text);
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean getDebug(){
        return sDebug;
    }

    public static void logWarning(String text) {
        if (sDebug) {
            Log.w(TAG, text);
        }
    }
}
