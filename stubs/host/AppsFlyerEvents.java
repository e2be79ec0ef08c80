/*
 * Part of the stand-in host: shows the events the AppsFlyer SDK is handed (6.9.0's implementation
 * class), then hands each on to the SDK itself. Here the SDK sends nothing: it has no dev key and
 * no network.
 */
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(className = "com.appsflyer.internal.AFa1aSDK", isInAndroidSdk = false)
public class AppsFlyerEvents {
    public static final List<String> names = new ArrayList<>();
    public static final List<Map<String, Object>> values = new ArrayList<>();
    @RealObject
    private Object sdk;

    @Implementation
    protected void logEvent(Context context, String name, Map<String, Object> eventValues) {
        names.add(name);
        values.add(eventValues);
        reflector(Sdk.class, sdk).logEvent(context, name, eventValues);
    }

    @ForType(className = "com.appsflyer.internal.AFa1aSDK")
    interface Sdk {
        @Direct
        void logEvent(Context context, String name, Map<String, Object> eventValues);
    }
}
