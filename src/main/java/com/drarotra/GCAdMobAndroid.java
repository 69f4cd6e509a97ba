/*
 * Bridges AdMob banners and interstitials to Unity through one lazily created singleton that also
 * receives the ad callbacks. Engine calls arrive as JSON objects of string pairs, which Gson
 * parses. Banner work is posted to the activity's UI thread, while request_interstitial runs on
 * the calling thread. Ad callbacks become Unity messages sent to the object named by
 * set_callback_object, and interstitial events are tagged with their placement alias. init_banner
 * and init_interstitial store the ad unit ids that later banner and interstitial creation reads,
 * so they need to run before those calls to supply an id.
 */
package com.drarotra;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarotra.AdvertisingUtilities.ViewPosition;
import com.drarotra.Logger.LOG_LEVEL;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GCAdMobAndroid implements
    GenericBannerDelegate,
    GenericInterstitialAdapter,
    GenericInterstitialDelegate
{
    /**
     * Created by instance() on first use, with no locking, so the first caller creates the one
     * shared object.
     */
    static private GCAdMobAndroid s_instance = null;
    static public GCAdMobAndroid instance()
    {
        if (s_instance == null) {
            s_instance = new GCAdMobAndroid();
        }
        return s_instance;
    }

    /**
     * Unity object that receives every message; set_callback_object ignores null or empty names,
     * so this stays "DEFAULT" until a non-empty name arrives.
     */
    private String m_message_target_object = "DEFAULT";
    public void set_callback_object(String name)
    {
        if (name != null && name.length() > 0) {
            m_message_target_object = name;
        }
    }
    
    /**
     * The payload carries only the provider tag "AdMob"; banner events use this form because there
     * is a single banner.
     */
    public void fire_unity_event(String event_name)
    {
        NativeUtilities.send_message(m_message_target_object, event_name, "AdMob");
    }
    
    /**
     * Appends the alias to the provider tag, so alias "main" gives the payload "AdMob_main";
     * interstitial events use this to tell placements apart.
     */
    public void fire_unity_event(String event_name, String placement_alias)
    {
        NativeUtilities.send_message(m_message_target_object, event_name, "AdMob" + "_" + placement_alias);
    }

    /**
     * Maps the AdRequest error constants to their names for logging; any other value, e.g. -1,
     * yields "Unknown error code -1".
     */
    public static String adrequest_error_code_to_string(int error_code)
    {
        switch(error_code)
        {
            case com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "ERROR_CODE_INTERNAL_ERROR";
                
            case com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "ERROR_CODE_INVALID_REQUEST";
                
            case com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "ERROR_CODE_NETWORK_ERROR";
                
            case com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL:
                return "ERROR_CODE_NO_FILL";
                
            default:
                return "Unknown error code " + String.valueOf(error_code);
        }
    }

    private String m_app_id_banner = "";
    private AdMobPlatformBanner m_banner = null;
    /**
     * True once the current banner's view is attached; banner_loaded checks it so reloads of the
     * same banner do not add the view twice, and enable and disable reset it.
     */
    private boolean m_view_added_to_layout = false;
    /**
     * Picks AdSize.SMART_BANNER or AdSize.BANNER in get_banner_type; defaults to smart banners.
     */
    private boolean m_use_smart_banners = true;

    public void init_banner(String app_id_banner)
    {
        Logger.log(LOG_LEVEL.VERBOSE, "Initing AdMob Banner.");
        m_app_id_banner = app_id_banner;
    }
    
    /**
     * Position code 0 puts the banner at the bottom and any other value puts it at the top.
     */
    public void banner_enable(int banner_refresh_frequency, int banner_position)
    {
        // configure and enable the banner on the UI thread
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log(LOG_LEVEL.DEBUG, "GCAdMobAndroid::banner_enable ");
                
                // The previous banner is invalidated before it is replaced, and the layout flag is
                // cleared so the new banner's first load attaches its view.
                if (m_banner != null)
                    m_banner.invalidate();
                
                m_view_added_to_layout = false;
                m_banner = new AdMobPlatformBanner(m_app_id_banner, (banner_position == 0) ? ViewPosition.Bottom : ViewPosition.Top);
                // Registers the singleton so load results come back through banner_loaded and
                // banner_failed_to_load.
                m_banner.set_generic_delegate(GCAdMobAndroid.instance());
                m_banner.load();
            }
        });
    }
    
    /**
     * Nothing is posted when no banner exists. The null check runs on the calling thread and again
     * in the teardown, which runs later on the UI thread.
     */
    public void banner_disable()
    {
        // disable the current banner
        if (m_banner != null) {
            NativeUtilities.get_activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log(LOG_LEVEL.VERBOSE, "GCAdMobAndroid::banner_disable");
                    // An earlier disable task may already have cleared the banner.
                    if (m_banner == null) {
                        return;
                    }
                    
                    // The view is detached from the activity layout before the banner is
                    // invalidated, then the reference is cleared so later calls see no banner.
                    AdvertisingUtilities.reset_activity_layout(m_banner.get_view());
                    m_banner.invalidate();
                    m_banner = null;
                    
                    m_view_added_to_layout = false;
                }
            });
        }
    }
    
    /**
     * Makes the shared activity layout holding the banner visible rather than acting on the banner
     * object, so it does not read m_banner.
     */
    public void banner_show()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingUtilities.set_activity_layout_visible(true);
            }
        });
    }
    
    public void banner_hide()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertisingUtilities.set_activity_layout_visible(false);
            }
        });
    }
    
    /**
     * Requests a fresh ad for the existing banner, whose view stays attached because the layout
     * flag is still true; with no banner it only logs an error.
     */
    public void banner_next() {
        Logger.log(LOG_LEVEL.VERBOSE, "AdMob banner_next");
        if (m_banner != null) {
            NativeUtilities.get_activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_banner.load();
                }
            });
        } else {
            Logger.log(LOG_LEVEL.ERROR, "AdMob banner_next could not load a new ad; m_banner was null");
        }
    }
    
    /**
     * Builds a banner for the provider and GUID in the JSON and hands it to GCAdCommon instead of
     * keeping it here; it always sits at the bottom and uses the id from init_banner.
     */
    public void create_platform_banner(String data)
    {   
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        final String provider_name = value_table.get("GC_PROVIDER_NAME");
        final String guid = value_table.get("GC_GUID");
        
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GCAdCommon.set_platform_banner(provider_name, guid, new AdMobPlatformBanner(m_app_id_banner, ViewPosition.Bottom));
            }
        });
    }
    
    public void use_smart_banners(boolean determine_size) {
        m_use_smart_banners = determine_size;
    }
    
    /**
     * Returns SMART_BANNER unless use_smart_banners(false) was called.
     */
    public AdSize get_banner_type() {
        return m_use_smart_banners ? AdSize.SMART_BANNER : AdSize.BANNER;
    }
    
    /**
     * On the current banner's first load, takes the activity layout cleaned of old views, attaches
     * it to Unity, adds the banner view and positions it. Later loads skip this, and Unity hears
     * banner_loaded_listener on every load.
     */
    public void banner_loaded(View view)
    {
        if (!m_view_added_to_layout) {
            RelativeLayout cleaned_activity_layout = AdvertisingUtilities.get_cleaned_activity_layout();
            AdvertisingUtilities.add_layout_to_unity(cleaned_activity_layout);
            cleaned_activity_layout.addView(m_banner.get_view());
            AdvertisingUtilities.set_layout_position(m_banner.get_banner_position());
            
            m_view_added_to_layout = true;
            
            Logger.log(LOG_LEVEL.DEBUG, "GCAdMobAndroid::banner_enable ad added to view ");
        }
        
        fire_unity_event("banner_loaded_listener");
    }
    
    public void banner_failed_to_load()
    {
        fire_unity_event("banner_failed_to_load_listener");
    }
    
    public void banner_clicked()
    {
        fire_unity_event("banner_clicked_listener");
    }
    
    /**
     * Close and leave-application callbacks raise no Unity event.
     */
    public void banner_closed() {}
    public void banner_left_application() {}

    // --- interstitials --- //
    private Map<String, InterstitialPlacementInfo> m_interstitials = new HashMap<>();
    /**
     * Ad unit id from init_interstitial, used by create_platform_interstitial and by requests
     * whose JSON lacks GC_PROVIDER_ID; null until set.
     */
    private String m_default_app_id_interstitial = null;
    /**
     * Set by enable_test_mode and never cleared here; only interstitials created after it is set
     * get test mode.
     */
    private boolean m_is_test_mode_enabled = false;
    
    public void init_interstitial(String app_id_interstitial)
    {
        Logger.log(LOG_LEVEL.DEBUG, "Initing AdMob interstitial with ID: " + app_id_interstitial);
        m_default_app_id_interstitial = app_id_interstitial;
    }

    public void create_platform_interstitial(String data)
    {        
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        final String provider_name = value_table.get("GC_PROVIDER_NAME");
        final String guid = value_table.get("GC_GUID");
        // The default id is copied now, so the interstitial built later on the UI thread uses the
        // id current at this call.
        final String app_id_interstitial = m_default_app_id_interstitial;
        final String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {        
                AdMobPlatformInterstitial platform_interstitial = new AdMobPlatformInterstitial(app_id_interstitial, placement_alias);
                
                if (m_is_test_mode_enabled) {
                    platform_interstitial.enable_test_mode();
                }
                
                GCAdCommon.set_platform_interstitial(provider_name, guid, platform_interstitial);
            }
        });
    }
    
    public void enable_test_mode() {
        m_is_test_mode_enabled = true;
    }
    
    /**
     * data is a JSON object of string pairs. Placements are keyed by ad unit id; a request with
     * another alias puts a new interstitial under that id, so every event carries its alias.
     */
    public void request_interstitial(String data, boolean cache) {
        Logger.log(LOG_LEVEL.DEBUG, "Requesting AdMob interstitial, cache: " + String.valueOf(cache));
        
        // split up the arguments so we can generate the required interstitial
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, String> value_table = gson.fromJson(data, type);
        
        // since we can have multiple interstitial ids we need to keep track of them.
        if (!value_table.containsKey("GC_PLACEMENT_ALIAS"))
        {
            Logger.log(LOG_LEVEL.ERROR, "GCAdMobAndroid missing placement alias.");
            return;
        }
        final String placement_alias = value_table.get("GC_PLACEMENT_ALIAS");
        // Falls back to the default id when GC_PROVIDER_ID is absent, so aliases without their own
        // id share one map entry.
        String placement_id = m_default_app_id_interstitial;
        
        if (value_table.containsKey("GC_PROVIDER_ID"))
        {
            // not using the default
            placement_id = value_table.get("GC_PROVIDER_ID");
        }
        else
        {
            Logger.log(LOG_LEVEL.ERROR, "GCAdMobAndroid missing placement id, using default id.");
        }
        
        // map the placement id to the alias
        if (m_interstitials.containsKey(placement_id)
                && TextUtils.equals(m_interstitials.get(placement_id).get_placement_alias(), placement_alias))
        {
            // the same alias asks again for this placement id
            m_interstitials.get(placement_id).set_placement_cache_next(cache);
        }
        else
        {
            // Example: alias "a" for id X creates an entry, a second "a" request only updates its
            // cache flag, and a "b" request for X replaces the entry and registers this class as
            // delegate on the new placement's interstitial.
            m_interstitials.put(placement_id, new AdMobInterstitialPlacementInfo(
                    placement_alias, placement_id, m_is_test_mode_enabled));
            m_interstitials.get(placement_id).set_placement_cache_next(cache);
            m_interstitials.get(placement_id).get_platform_interstitial().set_generic_delegate(this);
        }

        final PlatformInterstitial interstitial = m_interstitials.get(placement_id).get_platform_interstitial();
        
        // A cached ad is shown now when cache is false; otherwise interstitial_loaded runs, and
        // since the cache flag was just set to true it fires the event without showing.
        if(interstitial.has_cached())
        {
            // if this interstitial is cached, then we need to display it or raise a loaded event so we can display it elsewhere.
            if (!cache)
            {
                interstitial.show(interstitial.get_placement_alias());
            }
            else
            {
                interstitial_loaded(interstitial);
            }
        }
        else
        {
            // begin loading; the delegate is notified once loading has completed
            interstitial.load();
        }
    }
    
    /**
     * Looks up by placement id, not alias; an id never requested gives false.
     */
    public boolean has_cached_interstitial(String placement_id) {
        if (m_interstitials.containsKey(placement_id)) {
            return m_interstitials.get(placement_id).get_platform_interstitial().has_cached();
        } else {
            return false;
        }
    }

    /**
     * Linear search by object identity; returns null when the interstitial belongs to no stored
     * entry, such as one whose entry was replaced by another alias.
     */
    private InterstitialPlacementInfo get_placement_info(PlatformInterstitial interstitial) {
        for (Map.Entry<String, InterstitialPlacementInfo> placement : m_interstitials.entrySet()) {
            if (placement.getValue().get_platform_interstitial() == interstitial) {
                return placement.getValue();
            }
        }
        
        return null;
    }

    public void interstitial_clicked(PlatformInterstitial interstitial) {}
    
    /**
     * Each callback maps the interstitial back to its alias through get_placement_info; an
     * unmatched interstitial only logs an error.
     */
    public void interstitial_closed(PlatformInterstitial interstitial) {
        InterstitialPlacementInfo placement = get_placement_info(interstitial);
        if (placement != null) {
            fire_unity_event("interstitial_dismissed_listener", placement.get_placement_alias());
        } else {
            Logger.log(LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial.");
        }
    }
    
    public void interstitial_failed_to_load(PlatformInterstitial interstitial) {
        InterstitialPlacementInfo placement = get_placement_info(interstitial);
        if (placement != null) {
            fire_unity_event("interstitial_failed_to_load_listener", placement.get_placement_alias());
        } else {
            Logger.log(LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial.");
        }
    }
    
    /**
     * The loaded event fires first, then the ad is shown unless the placement was requested for
     * caching only.
     */
    public void interstitial_loaded(PlatformInterstitial interstitial) {
        InterstitialPlacementInfo placement = get_placement_info(interstitial);
        if (placement != null) {
            fire_unity_event("interstitial_loaded_listener", placement.get_placement_alias());
            if (!placement.get_cache_next()) {
                PlatformInterstitial
                    placement_interstitial = placement.get_platform_interstitial();
                placement_interstitial.show(placement_interstitial.get_placement_alias());
            }
        } else {
            Logger.log(LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial.");
        }
    }
    
    public void interstitial_shown(PlatformInterstitial interstitial) {
        InterstitialPlacementInfo placement = get_placement_info(interstitial);
        if (placement != null) {
            fire_unity_event("interstitial_displayed_listener", placement.get_placement_alias());
        } else {
            Logger.log(LOG_LEVEL.ERROR, "GCAdColonyAndroid could not find matching PlatformInterstitial.");
        }
    }
    
    /**
     * These hooks and stop and destroy do nothing here.
     */
    public void interstitial_left_application(PlatformInterstitial interstitial) {}
    public void interstitial_on_application_resume() {}
    public void unpaused_interstitial() {}
    
    public void stop() {}
    
    public void destroy() {}
}
