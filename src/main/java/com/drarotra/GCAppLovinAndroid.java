/*
 * Bridges AppLovin interstitial and incentivized ads to Unity, with one lazily created instance
 * acting as both adapter and delegate. init_applovin starts the SDK, guarded by a static flag so
 * it runs once. Each ad kind keeps a single current placement: a request parses the JSON
 * arguments, swaps in a new placement when the alias changes, records whether to cache or show on
 * load, and starts loading. Delegate callbacks send Unity messages tagged with the current
 * placement's alias, while reward results forward their data string unchanged.
 */
package com.drarotra;

import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.drarotra.Logger.LOG_LEVEL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GCAppLovinAndroid implements GenericIncentivizedAdapter, GenericIncentivizedDelegate,
    GenericInterstitialAdapter, GenericInterstitialDelegate {
    
    /**
     * Created by instance() on first use, with no locking.
     */
    static private GCAppLovinAndroid s_instance;
    static public GCAppLovinAndroid instance() {
        if (s_instance == null) {
            s_instance = new GCAppLovinAndroid();
        }
        
        return s_instance;
    }
    
    /**
     * Static, so it can be set without an instance; set_callback_object ignores null or empty
     * names, leaving "DEFAULT".
     */
    static private String s_message_target_object = "DEFAULT";
    static public void set_callback_object(String name) {
        if (name != null && name.length() > 0) {
            s_message_target_object = name;
        }
    }
    
    /**
     * Fires a Unity event back to the callback object
     */
    static public void fire_unity_event(String event_name, String placement_alias) {
        NativeUtilities.send_message(s_message_target_object, event_name, "AppLovin" + "_" + placement_alias);
    }
    
    /*
     * Fires a Unity event with json
     */
    static public void fire_unity_event_with_json(String event_name, String json) {
        // Sends the given text as the whole payload, with no "AppLovin_" prefix as
        // fire_unity_event adds.
        NativeUtilities.send_message(s_message_target_object, event_name, json);
    }
    
    /**
     * Makes init_applovin initialize the SDK only once; later calls only log.
     */
    static private boolean s_initialized = false;

    static public void enable_sdk_logging() {
        // TODO: NYI
    }
    
    static public void init_applovin() {
        if (!s_initialized) {
            Logger.log(LOG_LEVEL.VERBOSE, "Initializing GCAppLovinAndroid.");
            AppLovinSdk.initializeSdk(NativeUtilities.get_activity());
            s_initialized = true;
        } else {
            Logger.log(LOG_LEVEL.VERBOSE, "GCAppLovinAndroid was already initialized.");
        }
    }
    
    // --- interstitial ---
    private AppLovinInterstitialPlacementInfo m_interstitial = null;
    
    /**
     * A request with another alias gets a new placement info, so every event of that request
     * carries its alias. Each call sets the cache flag and loads again, so the newest request
     * decides whether the ad shows on load. A missing alias stays null.
     */
    public void request_interstitial(String data, boolean cache_next) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");

        // TextUtils.equals treats two nulls as equal, so repeated requests without an alias reuse
        // one placement.
        if (m_interstitial == null || !TextUtils.equals(m_interstitial.get_placement_alias(), placement_alias)) {
            m_interstitial = new AppLovinInterstitialPlacementInfo(placement_alias);
        }
        
        m_interstitial.set_placement_cache_next(cache_next);

        PlatformInterstitial interstitial = m_interstitial.get_platform_interstitial();
        // The delegate is set on every request, so a newly created placement's interstitial also
        // reports back here.
        interstitial.set_generic_delegate(this);
        interstitial.load();
    }

    public void create_platform_interstitial(String data) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        String provider_name = value_table.get("GC_PROVIDER_NAME");
        String guid = value_table.get("GC_GUID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        // The object goes to GCAdCommon and is not stored in m_interstitial, and no delegate is
        // set on it here.
        GCAdCommon.set_platform_interstitial(provider_name, guid, new AppLovinPlatformInterstitial(placement_alias));
    }
    
    /**
     * Reports false until a request has created a placement.
     */
    public boolean has_cached_interstitial() {
        if (m_interstitial != null) {
            return m_interstitial.get_platform_interstitial().has_cached();
        }
        
        return false;
    }
    
    /**
     * GenericInterstitialDelegate
     */
    
    public void interstitial_on_application_resume() {}

    /**
     * Callbacks ignore their argument and use the alias of the current m_interstitial, so they
     * require that a request has created it.
     */
    public void interstitial_loaded(PlatformInterstitial interstitial) {
        fire_unity_event("interstitial_loaded_listener", m_interstitial.get_placement_alias());
        
        // Shows on load only when the newest request passed cache_next false; otherwise Unity
        // decides when to show.
        if (!m_interstitial.get_cache_next()) {
            PlatformInterstitial placement_interstitial = m_interstitial.get_platform_interstitial();
            placement_interstitial.show(placement_interstitial.get_placement_alias());
        }
    }

    public void interstitial_failed_to_load(PlatformInterstitial interstitial) {
        fire_unity_event("interstitial_failed_to_load_listener", m_interstitial.get_placement_alias());
    }

    public void interstitial_clicked(PlatformInterstitial interstitial) {
        fire_unity_event("interstitial_clicked_listener", m_interstitial.get_placement_alias());
    }

    public void interstitial_shown(PlatformInterstitial interstitial) {
        fire_unity_event("interstitial_displayed_listener", m_interstitial.get_placement_alias());
    }

    public void interstitial_closed(PlatformInterstitial interstitial) {
        fire_unity_event("interstitial_dismissed_listener", m_interstitial.get_placement_alias());
    }

    public void interstitial_left_application(PlatformInterstitial interstitial) {}

    // --- incentivized ---
    private AppLovinIncentivizedPlacementInfo m_incentivized = null;

    /**
     * Mirrors request_interstitial: a new placement info for another alias, the cache flag from
     * the newest request.
     */
    public void request_incentivized(String data, boolean cache_next) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");

        // Same alias rule as the interstitial: a null alias matches a previous null alias.
        if (m_incentivized == null || !TextUtils.equals(m_incentivized.get_placement_alias(), placement_alias)) {
            m_incentivized = new AppLovinIncentivizedPlacementInfo(placement_alias);
        }

        m_incentivized.set_placement_cache_next(cache_next);

        PlatformIncentivized incentivized = m_incentivized.get_platform_incentivized();
        // The delegate is set on every request, so the incentivized callbacks below arrive here.
        incentivized.set_generic_delegate(this);
        incentivized.load();
    }
    
    public void create_platform_incentivized(String data) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        String provider_name = value_table.get("GC_PROVIDER_NAME");
        String guid = value_table.get("GC_GUID");
        String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        // Handed to GCAdCommon and not stored in m_incentivized, so has_cached_incentivized does
        // not see it.
        GCAdCommon.set_platform_incentivized(provider_name, guid, new AppLovinPlatformIncentivized(placement_alias));
    }
    
    public boolean has_cached_incentivized() {
        if (m_incentivized != null) {
            // Incentivized readiness comes from has_loaded, where interstitials use has_cached.
            return m_incentivized.get_platform_incentivized().has_loaded();
        }
        
        return false;
    }

    public void incentivized_left_application(PlatformIncentivized incentivized) {}
    
    public void incentivized_on_application_resume() {}

    /**
     * Like interstitial_loaded, it fires the event first and shows only when the newest request
     * did not ask to cache.
     */
    public void incentivized_loaded(PlatformIncentivized incentivized) {
        fire_unity_event("incentivized_loaded_listener", m_incentivized.get_placement_alias());

        if (!m_incentivized.get_cache_next()) {
            PlatformIncentivized placement_incentivized = m_incentivized.get_platform_incentivized();
            placement_incentivized.show(placement_incentivized.get_placement_alias());
        }
    }

    public void incentivized_failed_to_load(PlatformIncentivized incentivized) {
        fire_unity_event("incentivized_failed_to_load_listener", m_incentivized.get_placement_alias());
    }

    public void incentivized_clicked(PlatformIncentivized incentivized) {
        fire_unity_event("incentivized_clicked_listener", m_incentivized.get_placement_alias());
    }

    public void incentivized_shown(PlatformIncentivized incentivized) {
        fire_unity_event("incentivized_displayed_listener", m_incentivized.get_placement_alias());
    }

    public void incentivized_closed(PlatformIncentivized incentivized) {
        fire_unity_event("incentivized_dismissed_listener", m_incentivized.get_placement_alias());
    }

    /**
     * Reward outcomes pass the data string through as the message payload instead of the alias
     * tag.
     */
    public void incentivized_reward_earned(PlatformIncentivized incentivized, final String data) {
        fire_unity_event_with_json("incentivized_reward_granted_listener", data);
    }
    
    public void incentivized_reward_failed(PlatformIncentivized incentivized, String data) {
        fire_unity_event_with_json("incentivized_reward_failed_to_grant_listener", data);
    }
}
