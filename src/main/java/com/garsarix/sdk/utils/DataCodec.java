package com.garsarix.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SDK server's transport encoding: request and response text travel as Base64 of UTF-8.
 */
public class DataCodec {

    public static String encode(String text) {
        // NO_WRAP keeps long text on one line with no line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String data) {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogUtil.logWarning(e.getLocalizedMessage());
            // Text that is not valid Base64 is returned unchanged, so a plain reply still passes
            // through.
            return data;
        }
    }
}
