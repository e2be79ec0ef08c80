/*
 * Reads device and app facts for the SDK: the package name, version name, a device id, a
 * user-agent string and the default locale's language.
 */
package com.garsarix.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns an empty string when the package manager cannot find this package.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID; where the device gives none, an id made once and kept in the
     * preferences.
     */
    public static String getDeviceID(Context context) {
        // A null or empty ANDROID_ID falls through to the stored id. The first call that finds
        // none stores a random UUID under "deviceid", and later calls return that UUID.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        id = PrefsUtil.getString(context, "deviceid", "");
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefsUtil.putString(context, "deviceid", id);
        }
        return id;
    }

    public static String getUserAgent(Context context) {
        // Example: release 13, model X1 and version name 1.2 give "Android 13; X1; <package>/1.2",
        // where <package> is the app's package name.
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
                + getPackageName(context) + "/" + getVersion(context);
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
