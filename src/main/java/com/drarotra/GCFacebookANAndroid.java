package com.drarotra;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Singleton bridge between Unity and Facebook Audience Network. Its interstitials are reached only
 * through ad routing: the AdSystem answers a request with create_platform_interstitial.
 */
public class GCFacebookANAndroid {

    // Singleton instance
    private static GCFacebookANAndroid s_instance = null;

    private static String s_message_target_object = "DEFAULT";

    public static GCFacebookANAndroid instance() {
        if(s_instance == null) {
            s_instance = new GCFacebookANAndroid();
        }

        return s_instance;
    }

    public static void set_callback_object(String target_object) {
        // A null or empty target is ignored, and messages keep going to the previous target.
        if (target_object != null && target_object.length() > 0) {
            s_message_target_object = target_object;
        }
    }

    public static void fire_unity_event(String listener, String placement_alias) {
        // The alias "level_end" is sent as "FacebookAN_level_end".
        NativeUtilities.send_message(s_message_target_object, listener, "FacebookAN_" + placement_alias);
    }

    public void create_platform_interstitial(String json_dictionary) {
        final Gson gson = new Gson();
        final Map<String, String> value_table = gson.fromJson(json_dictionary, new TypeToken<Map<String, String>>() {}.getType());

        // Check the data to ensure it is valid so no crashes happen
        if (!value_table.containsKey("GC_PROVIDER_NAME")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCFacebookANAndroid missing provider name.");
            return;
        }
        if (!value_table.containsKey("GC_GUID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCFacebookANAndroid missing GUID.");
            return;
        }
        if (!value_table.containsKey("GC_PROVIDER_ID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCFacebookANAndroid missing GC_PROVIDER_ID.");
            return;
        }
        if (!value_table.containsKey("GC_PLACEMENT_ALIAS")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCFacebookANAndroid missing GC_PLACEMENT_ALIAS.");
        }

        String provider_name = value_table.get("GC_PROVIDER_NAME");
        String guid = value_table.get("GC_GUID");
        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        GCAdCommon.set_platform_interstitial(provider_name, guid, new FacebookANPlatformInterstitial(placement_id, placement_alias));
    }
}
