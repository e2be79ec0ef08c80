/*
 * Thin static wrappers that build AppsFlyer in-app event maps for purchase, signup, login and
 * level-up and log them through trackEvent.
 */
package com.garsarix.sdk;

import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.garsarix.sdk.data.RoleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Game events for AppsFlyer; the role is also reported to the SDK server.
 */
public class GameTrack {

    public static void trackEvent(Context context, String eventName, Map<String, String> values) {

        // The values are copied into a Map<String, Object> because logEvent takes that type; a
        // null map throws NullPointerException in the HashMap copy constructor.
        AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<String, Object>(values));
    }

    public static void trackPurchase(Context context, String revenue, String currency, String contentId) {

        Map<String, String> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        trackEvent(context, AFInAppEventType.PURCHASE, values);
    }

    public static void trackRole(Context context, RoleInfo roleInfo) {

        // Nothing goes to AppsFlyer here; GameSdk.reportRole drops the role unless the SDK is
        // initialized and logged in.
        GameSdk.getInstance().reportRole(context, roleInfo);
    }

    public static void trackSignup(Context context) {

        trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, new HashMap<String, String>());
    }

    public static void trackLogin(Context context, String zoneName) {

        Map<String, String> values = new HashMap<>();
        // zone_name is a custom key, not one of the AppsFlyer parameter names.
        values.put("zone_name", zoneName);
        trackEvent(context, AFInAppEventType.LOGIN, values);
    }

    public static void trackLevelup(Context context, String level) {

        Map<String, String> values = new HashMap<>();
        values.put(AFInAppEventParameterName.LEVEL, level);
        trackEvent(context, AFInAppEventType.LEVEL_ACHIEVED, values);
    }
}
