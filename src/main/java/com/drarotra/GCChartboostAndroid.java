/*
 * Connects the Chartboost SDK to a message target reached through NativeUtilities.send_message,
 * for both interstitial and incentivized placements. Requests arrive as JSON string maps. Each is
 * resolved to one placement info per GC_PROVIDER_ID, held in two maps, and each platform ad object
 * gets this adapter as its delegate. The ad objects later call back into the delegate methods,
 * which find the placement by object identity and forward a named event carrying the placement
 * alias or a reward JSON. The cache flag stored on the placement by the latest request decides
 * whether a loaded ad is shown or only cached.
 */
package com.drarotra;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance, obtained through instance(), acts both as the adapter that takes requests
 * and as the delegate for each platform ad object it requests.
 */
public class GCChartboostAndroid implements
        GenericIncentivizedAdapter,
        GenericIncentivizedDelegate,
        GenericInterstitialAdapter,
        GenericInterstitialDelegate {

    static private GCChartboostAndroid s_instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GCChartboostAndroid instance() {
        if (s_instance == null) {
            s_instance = new GCChartboostAndroid();
        }

        return s_instance;
    }

    /**
     * Name of the object that receives every event sent by fire_unity_event and
     * fire_unity_event_with_json. It is static, so all instances share it, and it stays "DEFAULT"
     * until set_callback_object supplies a non-empty name.
     */
    static private String s_message_target_object = "DEFAULT";

    public void set_callback_object(String message_target) {
        // A null or empty name is ignored, so the previous target stays in place rather than being
        // cleared.
        if (message_target != null && message_target.length() > 0) {
            s_message_target_object = message_target;
        }
    }

    public static void fire_unity_event(String method_name, String message_text) {
        // The text is prefixed, so an alias of "level_end" reaches the named method as
        // "Chartboost_level_end".
        NativeUtilities.send_message(s_message_target_object, method_name, "Chartboost_" + message_text);
    }

    public static void fire_unity_event_with_json(String method_name, String json) {
        // Sends the JSON without the prefix that fire_unity_event adds, so the receiver gets the
        // payload exactly as passed in.
        NativeUtilities.send_message(s_message_target_object, method_name, json);
    }

    /**
     * Keyed by GC_PROVIDER_ID. Entries are never removed, so each provider id keeps one
     * placement info, and the alias from its first request, for the whole session.
     */
    private Map<String, InterstitialPlacementInfo> m_interstitials = new HashMap<String, InterstitialPlacementInfo>();
    /**
     * Incentivized counterpart of m_interstitials, with the same keying and the same never-cleared
     * entries.
     */
    private Map<String, IncentivizedPlacementInfo> m_incentive_placements = new HashMap<String, IncentivizedPlacementInfo>();

    public static final String CHARTBOOST_MORE_APPS_PLACEMENT_ID = "more_games";

    private static ChartboostListener s_listener;

    /**
     * Creates the ChartboostListener lazily on the first call and returns that same listener on
     * later calls; onCreate registers it with the SDK.
     */
    public static ChartboostListener chartboost_sdk_delegate() {
        if (s_listener == null) {
            s_listener = new ChartboostListener();
        }

        return s_listener;
    }

    /**
     * Starts the SDK with the app id and signature, registers the shared listener and then
     * forwards the activity's onCreate. All of this runs on the calling thread, unlike the two
     * methods below, which post to the UI thread.
     */
    public void onCreate(String app_id, String app_signature) {
        Chartboost.startWithAppId(NativeUtilities.get_activity(), app_id, app_signature);

        Chartboost.setDelegate(chartboost_sdk_delegate());
        Chartboost.onCreate(NativeUtilities.get_activity());
    }

    public void enable_sdk_logging() {
        // runOnUiThread runs the call at once when already on the UI thread and otherwise queues
        // it, so this method can return before the logging level is raised to ALL.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            }
        });
    }

    public void back_button_pressed() {
        // Posted to the UI thread in the same way as enable_sdk_logging.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                Chartboost.onBackPressed();
            }
        });
    }


    public void destroy() {

    }

    public void stop() {
    }

    /**
     * placement_settings must be a flat JSON object of string values holding GC_PROVIDER_ID and
     * GC_PLACEMENT_ALIAS. If either key is missing, it logs an error and returns without creating
     * a placement or sending any event. cache_only true means load and report the ad without
     * showing it.
     */
    public void request_interstitial(String placement_settings, boolean cache_only) {
        Gson gson = new Gson();
        Map<String, String> value_table = gson.fromJson(placement_settings, new TypeToken<Map<String, String>>() {
        }.getType());

        if (!value_table.containsKey("GC_PROVIDER_ID")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid missing GC_PROVIDER_ID.");
            return;
        }

        if (!value_table.containsKey("GC_PLACEMENT_ALIAS")) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid missing placement alias.");
            return;
        }

        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");

        InterstitialPlacementInfo placement_status;

        if (m_interstitials.containsKey(placement_id))
            placement_status = m_interstitials.get(placement_id);
        else {
            placement_status = new ChartboostInterstitialPlacementInfo(placement_alias, placement_id);
            m_interstitials.put(placement_id, placement_status);
        }

        // The flag is stored before anything loads because interstitial_loaded reads it later to
        // decide whether to show. Each request overwrites it, so while an earlier load is still
        // pending, the latest request's flag wins.
        placement_status.set_placement_cache_next(cache_only);

        PlatformInterstitial interstitial = placement_status.get_platform_interstitial();

        // Set on every request, before has_cached, show or load, so the callbacks they trigger are
        // routed to this instance.
        interstitial.set_generic_delegate(this);

        // Trace: cached with cache_only false shows at once, with no loaded event. Cached with
        // cache_only true calls interstitial_loaded directly, which sends the loaded event and
        // does not show. Not cached calls load, and the later interstitial_loaded callback shows
        // the ad only if the stored flag is false.
        if (interstitial.has_cached())
        {
            if (cache_only == false)
                interstitial.show(interstitial.get_placement_alias());
            else
                interstitial_loaded(interstitial);
        }
        else
            interstitial.load();
    }

    public boolean has_cached_interstitial(String provider_placement_id) {
        // Returns false for an id that was never requested, and never adds an entry to the map.
        return m_interstitials.containsKey(provider_placement_id) ? m_interstitials.get(provider_placement_id).get_platform_interstitial().has_cached() : false;
    }

    private InterstitialPlacementInfo get_placement_info(PlatformInterstitial sender) {
        // Linear scan comparing by reference rather than equals, so only the exact object held by
        // a placement matches; any other sender gives null.
        for (Map.Entry<String, InterstitialPlacementInfo> placement : m_interstitials.entrySet()) {
            if (placement.getValue().get_platform_interstitial() == sender)
                return placement.getValue();
        }

        return null;
    }

    public void unpaused_interstitial() {
    }

    /**
     * Reads four keys from the JSON; a missing key yields null and is passed on as is. The locals
     * are final so the anonymous Runnable can capture them. The new ChartboostPlatformInterstitial
     * is built and handed to GCAdCommon on the UI thread and is not added to m_interstitials.
     */
    public void create_platform_interstitial(String provider_settings) {
        Gson gson = new Gson();

        Map<String, String> settings_map = gson.fromJson(provider_settings, new TypeToken<Map<String, String>>() {
        }.getType());

        final String provider_name = settings_map.get("GC_PROVIDER_NAME");
        final String guid = settings_map.get("GC_GUID");
        final String placement_id = settings_map.get("GC_PROVIDER_ID");
        final String placement_alias = settings_map.get("GC_PLACEMENT_ALIAS");

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                GCAdCommon.set_platform_interstitial(provider_name, guid,
                        new ChartboostPlatformInterstitial(placement_alias, placement_id));
            }
        });
    }

    /**
     * Callbacks from a sender with no placement are dropped silently here, while the incentivized
     * handlers log an error in the same case.
     */
    @Override
    public void interstitial_clicked(PlatformInterstitial sender) {
        InterstitialPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("interstitial_clicked_listener", placement_status.get_placement_alias());
    }

    @Override
    public void interstitial_closed(PlatformInterstitial sender) {
        InterstitialPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("interstitial_dismissed_listener", placement_status.get_placement_alias());
    }

    @Override
    public void interstitial_failed_to_load(PlatformInterstitial sender) {
        InterstitialPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("interstitial_failed_to_load_listener", placement_status.get_placement_alias());
    }

    /**
     * The loaded event is always sent before any show. When the latest request set cache_only
     * true, the ad stays cached for a later request to show.
     */
    @Override
    public void interstitial_loaded(PlatformInterstitial sender) {
        InterstitialPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null) {
            fire_unity_event("interstitial_loaded_listener", placement_status.get_placement_alias());

            if (placement_status.get_cache_next() == false) {
                PlatformInterstitial interstitial = placement_status.get_platform_interstitial();
                interstitial.show(interstitial.get_placement_alias());
            }
        }
    }

    @Override
    public void interstitial_shown(PlatformInterstitial sender) {
        InterstitialPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("interstitial_displayed_listener", placement_status.get_placement_alias());
    }

    /**
     * Leaving the application and resuming forward no event; both handlers do nothing.
     */
    @Override
    public void interstitial_left_application(PlatformInterstitial sender) {
        return;
    }

    @Override
    public void interstitial_on_application_resume() {
        return;
    }

    // Incentivized
    public void request_incentivized(String placement_settings, boolean cache_only) {
        // Same flow as request_interstitial, except that readiness is tested with has_loaded and
        // placements live in m_incentive_placements.
        Gson gson = new Gson();
        Map<String, String> value_table = gson.fromJson(placement_settings, new TypeToken<Map<String, String>>() {
        }.getType());

        if (value_table.containsKey("GC_PROVIDER_ID") == false) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid missing GC_PROVIDER_ID.");
            return;
        }

        if (value_table.containsKey("GC_PLACEMENT_ALIAS") == false) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid missing placement alias.");
            return;
        }

        String placement_id = value_table.get("GC_PROVIDER_ID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");

        IncentivizedPlacementInfo placement_status;

        if (m_incentive_placements.containsKey(placement_id))
            placement_status = m_incentive_placements.get(placement_id);
        else {
            placement_status = new ChartboostIncentivizedPlacementInfo(placement_alias, placement_id);
            m_incentive_placements.put(placement_id, placement_status);
        }

        placement_status.set_placement_cache_next(cache_only);

        PlatformIncentivized incentivized = placement_status.get_platform_incentivized();

        incentivized.set_generic_delegate(this);

        if (incentivized.has_loaded())
        {
            if (cache_only == false)
                incentivized.show(incentivized.get_placement_alias());
            else
                incentivized_loaded(incentivized);
        }
        else
            incentivized.load();
    }

    public boolean has_cached_incentivized(String provider_placement_id) {
        // Reports has_loaded for a known id and false otherwise, and never creates an entry.
        return m_incentive_placements.containsKey(provider_placement_id) ? m_incentive_placements.get(provider_placement_id).get_platform_incentivized().has_loaded() : false;
    }

    private IncentivizedPlacementInfo get_placement_info(PlatformIncentivized sender) {
        for (Map.Entry<String, IncentivizedPlacementInfo> placement : m_incentive_placements.entrySet()) {
            if (placement.getValue().get_platform_incentivized() == sender)
                return placement.getValue();
        }

        return null;
    }

    /**
     * Same as create_platform_interstitial, but builds a ChartboostPlatformIncentivized.
     */
    public void create_platform_incentivized(String provider_settings) {
        Gson gson = new Gson();

        Map<String, String> settings_map = gson.fromJson(provider_settings, new TypeToken<Map<String, String>>() {
        }.getType());

        final String provider_name = settings_map.get("GC_PROVIDER_NAME");
        final String guid = settings_map.get("GC_GUID");
        final String placement_id = settings_map.get("GC_PROVIDER_ID");
        final String placement_alias = settings_map.get("GC_PLACEMENT_ALIAS");

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                GCAdCommon.set_platform_incentivized(provider_name, guid,
                        new ChartboostPlatformIncentivized(placement_alias, placement_id));
            }
        });
    }

    @Override
    public void incentivized_on_application_resume() {
        return;
    }

    @Override
    public void incentivized_left_application(PlatformIncentivized sender) {
        return;
    }

    /**
     * Unlike the interstitial handlers, every incentivized handler logs an error when the sender
     * belongs to no placement.
     */
    @Override
    public void incentivized_loaded(PlatformIncentivized sender) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null) {
            fire_unity_event("incentivized_loaded_listener", placement_status.get_placement_alias());

            if (placement_status.get_cache_next() == false) {
                PlatformIncentivized incentivized = placement_status.get_platform_incentivized();
                incentivized.show(incentivized.get_placement_alias());
            }
        } else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
        }
    }

    @Override
    public void incentivized_failed_to_load(PlatformIncentivized sender) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("incentivized_failed_to_load_listener", placement_status.get_placement_alias());
        else
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
    }

    @Override
    public void incentivized_clicked(PlatformIncentivized sender) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("incentivized_clicked_listener", placement_status.get_placement_alias());
        else
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
    }

    @Override
    public void incentivized_shown(PlatformIncentivized sender) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("incentivized_displayed_listener", placement_status.get_placement_alias());
        else
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
    }

    @Override
    public void incentivized_closed(PlatformIncentivized sender) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event("incentivized_dismissed_listener", placement_status.get_placement_alias());
        else
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
    }

    /**
     * The lookup only checks that the sender is known. The event carries the reward JSON unchanged
     * instead of the placement alias, and without the Chartboost_ prefix.
     */
    @Override
    public void incentivized_reward_earned(PlatformIncentivized sender, String reward_result_json) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event_with_json("incentivized_reward_granted_listener", reward_result_json);
        else
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
    }

    /**
     * Same rule as incentivized_reward_earned, but sent to the failed-to-grant method.
     */
    @Override
    public void incentivized_reward_failed(PlatformIncentivized sender, String reward_result_json) {
        IncentivizedPlacementInfo placement_status = get_placement_info(sender);

        if (placement_status != null)
            fire_unity_event_with_json("incentivized_reward_failed_to_grant_listener", reward_result_json);
        else
            Logger.log(Logger.LOG_LEVEL.ERROR, "GCChartboostAndroid could not find matching PlatformIncentivized.");
    }
}
