/*
 * Sets up AppsFlyer tracking when the activity is created and forwards game events to it. onCreate
 * reads the development key from a string resource, initializes the AppsFlyer singleton with it
 * and then marks the class ready. Every public tracking method funnels into the private
 * track_event, which drops events until that flag is set or when the event name is empty.
 */
package com.drarotra;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class GCAppsFlyer {
    private static boolean s_initialized = false;

    public static void onCreate(Bundle savedInstanceState) {
        Activity activity = NativeUtilities.get_activity();
        Context context = activity.getApplicationContext();
        // getIdentifier looks the resource up by name at run time and returns 0 when the app
        // defines no such string, which becomes a null key.
        int appsFlyerDevKeyId = activity.getResources().getIdentifier("AppsFlyerDevelopmentKey", "string", activity.getPackageName());
        String appsFlyerDevKey = appsFlyerDevKeyId == 0 ? null : activity.getString(appsFlyerDevKeyId);

        // A missing or empty key leaves s_initialized false, so every later track_event logs an
        // error and drops its event.
        if (TextUtils.isEmpty(appsFlyerDevKey)) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "Initializing GCAppsFlyer failed!  AppsFlyerDevelopmentKey could not be read.");
            return;
        }

        // Every callback is empty, so conversion and attribution results from AppsFlyer are
        // received and ignored.
        AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener(){
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        AppsFlyerLib.getInstance().init(appsFlyerDevKey, appsFlyerConversionListener, context);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);
        AppsFlyerLib.getInstance().startTracking(NativeUtilities.get_activity().getApplication(), appsFlyerDevKey);
        // Set last, so if any call above throws, the flag stays false and later events are
        // dropped.
        s_initialized = true;
    }

    private static void track_event(String event_name, Map<String, Object> parameters) {
        if (!s_initialized)
        {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAppsFlyer: System not initialized before attempting to track an event; dropping event. Is your activity set up correctly?");
            return;
        }

        if (TextUtils.isEmpty(event_name))
        {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAppsFlyer: Could not track event; event_name was null or empty!");
            return;
        }

        Logger.log(Logger.LOG_LEVEL.VERBOSE, String.format("GCAppsFlyer: Tracking event: event_name: %s, parameters: %s", event_name, parameters));
        AppsFlyerLib.getInstance().trackEvent(NativeUtilities.get_activity().getApplicationContext(), event_name, parameters);
    }

    public static void track_event(String event_name) {
        // Null parameters send the event with no attributes.
        track_event(event_name, null);
    }

    public static void track_event_with_value(String event_name, int value) {
        Map<String, Object> parameters = new HashMap<>();
        // The int is boxed to Integer for the Object map; for example,
        // track_event_with_value("coins", 3) sends event coins with af_quantity 3.
        parameters.put("af_quantity", value);
        track_event(event_name, parameters);
    }

    public static void track_purchase(float amount) {
        Map<String, Object> parameters = new HashMap<>();
        // For example, track_purchase(4.99f) sends af_purchase with af_revenue boxed as a Float
        // 4.99.
        parameters.put("af_revenue", amount);
        track_event("af_purchase", parameters);
    }

    public static void track_player_level(int level) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("af_level", level);
        track_event("af_level_achieved", parameters);
    }
}
