/*
 * A single shared object that turns JSON requests into AdColony interstitial and incentivized
 * placements and turns adapter callbacks back into listener messages. Two maps keyed by provider
 * id hold one placement info per id; it is made on the first request and reused afterwards. Each
 * request stores the cache_next flag, makes this object the adapter's delegate, and then shows,
 * reports loaded, or starts a load. The loaded callback shows the ad unless cache_next is set.
 * Callbacks find their placement by scanning the matching map for the adapter, then send a
 * listener message with the alias. init_adcolony configures the SDK once on the UI thread.
 */
package com.drarotra;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jirbo.adcolony.AdColony;

import java.util.HashMap;
import java.util.Map;

public class GCAdColonyAndroid implements GenericIncentivizedAdapter, GenericIncentivizedDelegate, GenericInterstitialAdapter, GenericInterstitialDelegate  {

    // Singleton instance
    private static GCAdColonyAndroid s_instance = null;

    // Settings
    private static String s_message_target_object = "DEFAULT";
    /**
     * Read and written only inside the Runnable posted by init_adcolony, after configure has been
     * called.
     */
    private static boolean s_initialized = false;

    /**
     * Keyed by GC_PROVIDER_ID. Entries are added on the first request for an id and are not
     * removed here.
     */
    private Map<String, InterstitialPlacementInfo> m_interstitials = new HashMap<String, InterstitialPlacementInfo>();
    /**
     * Same keying as m_interstitials, for incentivized placements.
     */
    private Map<String, IncentivizedPlacementInfo> m_incentive_placements = new HashMap<String, IncentivizedPlacementInfo>();

    /**
     * Created on the first call. Later calls return the same object, so the placement maps last
     * across requests.
     */
    public static GCAdColonyAndroid instance() {

        if(s_instance == null) {
            s_instance = new GCAdColonyAndroid();
        }

        return s_instance;
    }

    /**
     * A null or empty target is ignored and the previous target is kept, starting from "DEFAULT".
     */
    public static void set_callback_object(String target_object) {

        if (target_object != null && target_object.length() > 0) {
            s_message_target_object = target_object;
        }
    }

    public static void fire_unity_event(String listener, String placement_alias) {
        // The alias is prefixed, so "level_end" is sent as "AdColony_level_end".
        NativeUtilities.send_message(s_message_target_object, listener, "AdColony_" + placement_alias);
    }

    public static void fire_unity_event_with_json(String listener, String json){
        // The JSON is sent unchanged as the message payload, with no provider prefix, unlike
        // fire_unity_event.
        NativeUtilities.send_message(s_message_target_object, listener, json);
    }

    // Debug

    public static void enable_sdk_logging() {
    }



    /**
     * Work is posted to the UI thread, where calls run one at a time. Two calls queued before
     * either runs still configure the SDK only once.
     */
    public static void init_adcolony(final String appId, final String[] zoneIds, final String storeId) {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!s_initialized) {
                    Logger.log(Logger.LOG_LEVEL.VERBOSE, "Initializing GCAdColonyAndroid.");
                    // For example, storeId "google" becomes "store:google".
                    String store = "store:" + storeId;
                    AdColony.configure(NativeUtilities.get_activity(), store, appId, zoneIds);
                    s_initialized = true;
                } else {
                    Logger.log(Logger.LOG_LEVEL.VERBOSE, "GCAdColonyAndroid was already initialized.");
                }
            }
        });
    }

    /*
    INCENTIVIZED METHOD
    */

    public void request_incentivized(String json_dictionary, boolean cache_next) {
        final Gson gson = new Gson();
        // Gson parses the request as a flat JSON object of string values.
        final Map<String, String> value_table = gson.fromJson(json_dictionary, new TypeToken<Map<String, String>>() {}.getType());

        // A missing provider id or alias aborts the request.
        if (!value_table.containsKey("GC_PROVIDER_ID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PROVIDER_ID.");
            return;
        }

        if (!value_table.containsKey("GC_PLACEMENT_ALIAS")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PLACEMENT_ALIAS.");
            return;
        }

        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");

        // The first request for an id fixes the alias. Later requests with the same id reuse the
        // stored info and ignore any new alias in the JSON.
        IncentivizedPlacementInfo placement_info = null;
        if (!m_incentive_placements.containsKey(placement_id)) {
            placement_info = new AdColonyIncentivizedPlacementInfo(placement_alias, placement_id);
            m_incentive_placements.put(placement_id, placement_info); // TODO thread safe?
        } else {
            placement_info = m_incentive_placements.get(placement_id); // TODO thread safe?
        }

        // incentivized_loaded reads this flag later to decide whether to show right after loading.
        placement_info.set_placement_cache_next(cache_next);

        // Get the PlatformIncentivized and show it
        PlatformIncentivized adapter = placement_info.get_platform_incentivized();
        // Set on every request, so this object receives the adapter's callbacks.
        adapter.set_generic_delegate(this);

        // With cache_next false, a loaded ad is shown at once. With cache_next true, loaded is
        // reported, and that does not show because the flag is set. If nothing is loaded, load
        // starts, and the later loaded callback shows the ad unless cache_next is set.
        if (adapter.has_loaded()) {
            if (!cache_next) {
                adapter.show(adapter.get_placement_alias());
            } else {
                // Already loaded, so report it as loaded right away.
                this.incentivized_loaded(adapter);
            }
        } else {
            adapter.load();
        }
    }

    public void create_platform_incentivized(String json_dictionary) {
        final Gson gson = new Gson();
        // Same JSON format as request_incentivized, but this path also needs GC_PROVIDER_NAME and
        // GC_GUID.
        final Map<String, String> value_table = gson.fromJson(json_dictionary, new TypeToken<Map<String, String>>() {}.getType());

        // Check the data to ensure it is valid so no crashes happen
        if (!value_table.containsKey("GC_PROVIDER_NAME")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing provider name.");
            return;
        }
        if (!value_table.containsKey("GC_GUID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GUID.");
            return;
        }
        if (!value_table.containsKey("GC_PROVIDER_ID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PROVIDER_ID.");
            return;
        }
        if (!value_table.containsKey("GC_PLACEMENT_ALIAS")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PLACEMENT_ALIAS.");
            return;
        }

        String provider_name = value_table.get("GC_PROVIDER_NAME");
        String guid = value_table.get("GC_GUID");
        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        // The new adapter goes to GCAdCommon and is not put in m_incentive_placements, so
        // has_cached_incentivized and get_placement_info do not see it.
        GCAdCommon.set_platform_incentivized(provider_name, guid, new AdColonyPlatformIncentivized(placement_alias, placement_id));
    }

    public boolean has_cached_incentivized(String placement_id) {
        // Returns false for an id that no request_incentivized call has added yet.
        return m_incentive_placements.containsKey(placement_id) ? m_incentive_placements.get(placement_id).get_platform_incentivized().has_loaded() : false;
    }

    // Really these two methods should be gotten rid of and interface should be moved to
    // PlatformIncentivized, PlatformInterstitial, etc.
    private IncentivizedPlacementInfo get_placement_info(PlatformIncentivized adapter) {
        // Compares by reference, scanning every entry. An adapter not held by a stored placement
        // info gives null, and the callbacks then only log.
        for (Map.Entry<String, IncentivizedPlacementInfo> entry : m_incentive_placements.entrySet()) {
            if (entry.getValue().get_platform_incentivized() == adapter) {
                return entry.getValue();
            }
        }

        return null;
    }

    @Override
    public void incentivized_loaded(PlatformIncentivized adapter) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            // This message is sent whether or not cache_next is set. Only the show below depends
            // on the flag.
            fire_unity_event("incentivized_loaded_listener", placement_info.get_placement_alias());

            if (!placement_info.get_cache_next()) {
                // The lookup matched by reference, so this is the same adapter that reported
                // loaded.
                PlatformIncentivized unity_adapter = placement_info.get_platform_incentivized();
                unity_adapter.show(unity_adapter.get_placement_alias());
            }
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_loaded.");
        }
    }

    @Override
    public void incentivized_failed_to_load(PlatformIncentivized adapter) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            // Failure only sends the message. The placement info stays in the map, so a later
            // request reuses the same adapter.
            fire_unity_event("incentivized_failed_to_load_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_failed_to_load.");
        }
    }

    @Override
    public void incentivized_clicked(PlatformIncentivized adapter) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            fire_unity_event("incentivized_clicked_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_clicked.");
        }
    }

    @Override
    public void incentivized_left_application(PlatformIncentivized adapter) {
        // No delegate event for this
    }

    @Override
    public void incentivized_shown(PlatformIncentivized adapter) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            fire_unity_event("incentivized_displayed_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_shown.");
        }
    }

    @Override
    public void incentivized_closed(PlatformIncentivized adapter) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            fire_unity_event("incentivized_dismissed_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_closed.");
        }
    }

    @Override
    public void incentivized_reward_earned(PlatformIncentivized adapter, String json_reward_data) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            // The reward JSON from the adapter is forwarded as it is. The placement lookup only
            // decides whether anything is sent.
            fire_unity_event_with_json("incentivized_reward_granted_listener", json_reward_data);
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_reward_earned.");
        }
    }

    @Override
    public void incentivized_reward_failed(PlatformIncentivized adapter, String json_reward_data) {
        IncentivizedPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            // Same forwarding as a granted reward, but to the failed listener.
            fire_unity_event_with_json("incentivized_reward_failed_to_grant_listener", json_reward_data);
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformIncentivized in incentivized_reward_failed.");
        }
    }

    @Override
    public void incentivized_on_application_resume() {
        // This is not part of the PlatformIncentivized interface. It is AdColony specific
        // TODO maybe check if this needs to be done on unity thread?
        AdColony.resume(NativeUtilities.get_activity());
    }

    /*
    INTERSTITIAL METHODS
    */

    public void request_interstitial(String json_dictionary, boolean cache_next) {
        final Gson gson = new Gson();
        // Same parsing and key checks as request_incentivized, against the interstitial map.
        final Map<String, String> value_table = gson.fromJson(json_dictionary, new TypeToken<Map<String, String>>() {}.getType());

        if (!value_table.containsKey("GC_PROVIDER_ID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PROVIDER_ID.");
            return;
        }
        // As on the incentivized path, a missing alias aborts the request.
        if (!value_table.containsKey("GC_PLACEMENT_ALIAS")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing placement alias.");
            return;
        }

        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");

        InterstitialPlacementInfo placement_info = null;

        // As on the incentivized path, only the first request for an id sets its alias.
        if (!m_interstitials.containsKey(placement_id)) {
            placement_info = new AdColonyInterstitialPlacementInfo(placement_alias, placement_id);
            m_interstitials.put(placement_id, placement_info); // TODO thread safe?
        } else {
            placement_info = m_interstitials.get(placement_id); // TODO thread safe?
        }

        // interstitial_loaded reads this flag later to decide whether to show right after loading.
        placement_info.set_placement_cache_next(cache_next);

        // Get the PlatformInterstitial and show it
        PlatformInterstitial adapter = placement_info.get_platform_interstitial();
        adapter.set_generic_delegate(this);

        // Same three outcomes as request_incentivized: show now, report loaded, or start a load
        // that shows on completion unless cache_next is set.
        if (adapter.has_cached()) {
            if (!cache_next) {
                adapter.show(adapter.get_placement_alias());
            } else {
                // Already loaded, so report it as loaded right away.
                this.interstitial_loaded(adapter);
            }
        } else {
            adapter.load();
        }
    }

    public boolean has_cached_interstitial(String placement_id) {
        // Returns false for an id that no request_interstitial call has added yet.
        return m_interstitials.containsKey(placement_id) ? m_interstitials.get(placement_id).get_platform_interstitial().has_cached() : false;
    }

    public void create_platform_interstitial(String json_dictionary) {
        final Gson gson = new Gson();
        final Map<String, String> value_table = gson.fromJson(json_dictionary, new TypeToken<Map<String, String>>() {}.getType());

        // Check the data to ensure it is valid so no crashes happen
        if (!value_table.containsKey("GC_PROVIDER_NAME")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing provider name.");
            return;
        }
        if (!value_table.containsKey("GC_GUID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GUID.");
            return;
        }
        if (!value_table.containsKey("GC_PROVIDER_ID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PROVIDER_ID.");
            return;
        }
        if (!value_table.containsKey("GC_PLACEMENT_ALIAS")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid missing GC_PLACEMENT_ALIAS.");
            return;
        }

        String provider_name = value_table.get("GC_PROVIDER_NAME");
        String guid = value_table.get("GC_GUID");
        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        // As with incentivized placements, this adapter goes only to GCAdCommon and is not added
        // to m_interstitials.
        GCAdCommon.set_platform_interstitial(provider_name, guid, new AdColonyPlatformInterstitial(placement_alias, placement_id));
    }

    // Really these two methods should be gotten rid of and interface should be moved to
    // PlatformIncentivized, PlatformInterstitial, etc.
    private InterstitialPlacementInfo get_placement_info(PlatformInterstitial adapter) {
        // Compares by reference. Null means the adapter was not made through request_interstitial.
        for (Map.Entry<String, InterstitialPlacementInfo> entry : m_interstitials.entrySet()) {
            if (entry.getValue().get_platform_interstitial() == adapter) {
                return entry.getValue();
            }
        }

        return null;
    }



    @Override
    public void interstitial_loaded(PlatformInterstitial adapter) {
        InterstitialPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            fire_unity_event("interstitial_loaded_listener", placement_info.get_placement_alias());

            // A request made with cache_next false shows the ad as soon as loading finishes.
            if (!placement_info.get_cache_next()) {
                PlatformInterstitial unity_adapter = placement_info.get_platform_interstitial();
                unity_adapter.show(unity_adapter.get_placement_alias());
            }
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial in interstitial_loaded.");
        }
    }

    @Override
    public void interstitial_failed_to_load(PlatformInterstitial adapter) {
        InterstitialPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            // Failure only sends the message. The map entry stays for the next request.
            fire_unity_event("interstitial_failed_to_load_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial in interstitial_failed_to_load.");
        }
    }

    @Override
    public void interstitial_clicked(PlatformInterstitial adapter) {
        InterstitialPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            fire_unity_event("interstitial_clicked_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial in interstitial_clicked.");
        }
    }

    @Override
    public void interstitial_left_application(PlatformInterstitial adapter) {
        // No delegate event for this
    }

    // TODO figure out if we need to redirect interstitial_shown to its UI thread
    @Override
    public void interstitial_shown(PlatformInterstitial adapter) {
        InterstitialPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            fire_unity_event("interstitial_displayed_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial in interstitial_shown.");
        }
    }

    @Override
    public void interstitial_closed(PlatformInterstitial adapter) {
        InterstitialPlacementInfo placement_info = this.get_placement_info(adapter);

        if (placement_info != null) {
            // Close only sends the message. The adapter stays in the map, and its next request
            // decides whether to load again through has_cached.
            fire_unity_event("interstitial_dismissed_listener", placement_info.get_placement_alias());
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial in interstitial_closed.");
        }
    }

    @Override
    public void interstitial_on_application_resume() {
        // Unused
    }

}
