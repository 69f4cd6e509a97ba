/*
 * Brokers ad requests between platform owner objects and a separate ad system reached through
 * NativeUtilities.send_message. Each request_platform_* call adds a fresh random GUID and the
 * provider name to the caller's options. It then stores the owner in one of three static maps
 * under that GUID and sends the options as JSON to the AdSystem object. The matching
 * set_platform_* call later looks the owner up by that GUID, removes it, and hands it the loaded
 * banner, interstitial or incentivized object. The file also holds the shared event-name and
 * JSON-key strings, the provider sets for each ad type used to check names, and a reflective
 * bridge to GCAutomation logging.
 */
package com.drarotra;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class GCAdCommon {

    /**
     * Ties each presentation type to its provider set, which is_valid_provider_name reads to
     * accept or reject a provider name.
     */
    public enum AdPresentationType {
        BANNER(BANNER_PROVIDERS),
        INCENTIVIZED(INCENTIVIZED_PROVIDERS),
        INTERSTITIAL(INTERSTITIAL_PROVIDERS);

        /**
         * Holds the very set object named by the matching static field, since the constructor
         * stores the reference it is given rather than building a new set.
         */
        private HashSet<String> providers;
        AdPresentationType(HashSet<String> providers) {
            this.providers = providers;
        }
    }

    // Ad network provider names
    public static final String PROVIDER_NAME_ADCOLONY = "AdColony";
    public static final String PROVIDER_NAME_ADMOB = "AdMob";
    public static final String PROVIDER_NAME_APPLOVIN = "AppLovin";
    public static final String PROVIDER_NAME_CHARTBOOST = "Chartboost";
    public static final String PROVIDER_NAME_FACEBOOK = "FacebookAN";
    public static final String PROVIDER_NAME_IRONSOURCE = "IronSource";
    public static final String PROVIDER_NAME_MOPUB = "MoPub";
    public static final String PROVIDER_NAME_PLAYHAVEN = "PlayHaven";
    public static final String PROVIDER_NAME_VUNGLE = "Vungle";

    // These are for validation if the AdSystem calls these APIs with invalid provider names
    public static final HashSet<String> BANNER_PROVIDERS;
    public static final HashSet<String> INCENTIVIZED_PROVIDERS;
    public static final HashSet<String> INTERSTITIAL_PROVIDERS;
    static {
        // The three sets overlap: MoPub appears in all of them and AdMob in banner and
        // interstitial. AdColony, AppLovin and Chartboost are in incentivized and interstitial,
        // Vungle only in incentivized, and FacebookAN and PlayHaven only in interstitial.
        BANNER_PROVIDERS = new HashSet<>(Arrays.asList(
            PROVIDER_NAME_ADMOB,
            PROVIDER_NAME_MOPUB
        ));
        INCENTIVIZED_PROVIDERS = new HashSet<>(Arrays.asList(
            PROVIDER_NAME_ADCOLONY,
            PROVIDER_NAME_APPLOVIN,
            PROVIDER_NAME_CHARTBOOST,
            PROVIDER_NAME_MOPUB,
            PROVIDER_NAME_VUNGLE
        ));
        INTERSTITIAL_PROVIDERS = new HashSet<>(Arrays.asList(
            PROVIDER_NAME_ADCOLONY,
            PROVIDER_NAME_ADMOB,
            PROVIDER_NAME_APPLOVIN,
            PROVIDER_NAME_CHARTBOOST,
            PROVIDER_NAME_FACEBOOK,
            PROVIDER_NAME_MOPUB,
            PROVIDER_NAME_PLAYHAVEN
        ));
    }

    // Banner/interstitial lifetime events
    public static final String BANNER_LOADED_LISTENER = "banner_loaded_listener";
    public static final String BANNER_FAILED_TO_LOAD_LISTENER = "banner_failed_to_load_listener";
    public static final String TRACK_BANNER_LOADED_LISTENER = "track_banner_loaded_listener";
    public static final String TRACK_BANNER_FAILED_TO_LOAD_LISTENER = "track_banner_failed_to_load_listener";
    public static final String TRACK_BANNER_CLICKED_LISTENER = "track_banner_clicked_listener";
    public static final String INTERSTITIAL_LOADED_LISTENER = "interstitial_loaded_listener";
    public static final String INTERSTITIAL_FAILED_TO_LOAD_LISTENER = "interstitial_failed_to_load_listener";
    public static final String INTERSTITIAL_DISMISSED_LISTENER = "interstitial_dismissed_listener";
    public static final String TRACK_INTERSTITIAL_LOADED_LISTENER = "track_interstitial_loaded_listener";
    public static final String TRACK_INTERSTITIAL_FAILED_TO_LOAD_LISTENER = "track_interstitial_failed_to_load_listener";
    public static final String TRACK_INTERSTITIAL_DISMISSED_LISTENER = "track_interstitial_dismissed_listener";

    // Incentivized ads lifetime events
    public static final String INCENTIVIZED_FAILED_TO_LOAD_LISTENER = "incentivized_failed_to_load_listener";
    public static final String INCENTIVIZED_LOADED_LISTENER = "incentivized_loaded_listener";
    public static final String INCENTIVIZED_DISMISSED_LISTENER = "incentivized_dismissed_listener";
    public static final String INCENTIVIZED_REWARD_GRANTED_LISTENER = "incentivized_reward_granted_listener";
    public static final String TRACK_INCENTIVIZED_LOADED_LISTENER = "track_incentivized_loaded_listener";
    public static final String TRACK_INCENTIVIZED_REWARD_EARNED_LISTENER = "track_incentivized_reward_earned_listener";
    public static final String TRACK_INCENTIVIZED_FAILED_TO_LOAD_LISTENER = "track_incentivized_failed_to_load_listener";
    public static final String INCENTIVIZED_REWARD_FAILED_LISTENER = "incentivized_reward_failed_to_grant_listener";
    public static final String TRACK_INCENTIVIZED_DISMISSED_LISTENER = "track_incentivized_dismissed_listener";
    public static final String TRACK_INCENTIVIZED_REWARD_GRANTED_LISTENER = "track_incentivized_reward_granted_listener";
    public static final String TRACK_INCENTIVIZED_REWARD_FAILED_LISTENER = "track_incentivized_reward_failed_to_grant_listener";

    // Ad networks display events
    public static final String INTERSTITIAL_DISPLAYED_LISTENER = "interstitial_displayed_listener";
    public static final String INCENTIVIZED_DISPLAYED_LISTENER = "incentivized_displayed_listener";
    public static final String TRACK_INTERSTITIAL_DISPLAYED_LISTENER = "track_interstitial_displayed_listener";
    public static final String TRACK_INCENTIVIZED_DISPLAYED_LISTENER = "track_incentivized_displayed_listener";

    // Ad networks clicked events
    public static final String BANNER_CLICKED_LISTENER = "banner_clicked_listener";
    public static final String INTERSTITIAL_CLICKED_LISTENER = "interstitial_clicked_listener";
    public static final String INCENTIVIZED_CLICKED_LISTENER = "incentivized_clicked_listener";
    public static final String TRACK_INTERSTITIAL_CLICKED_LISTENER = "track_interstitial_clicked_listener";
    public static final String TRACK_INCENTIVIZED_CLICKED_LISTENER = "track_incentivized_clicked_listener";

    public static final String     TRACK_INCENTIVIZED_ACTION_LISTENER = "track_incentivized_action_listener";

    public static final int   INTERSTITIAL_DISMISSAL_DELAY = 5000;

    public static final String DEFAULT_MESSAGE_STRING = "DEFAULT";

    /**
     * GC_GUID and GC_PROVIDER_NAME are written into every request's options; the GUID is what
     * later lets a set_platform_* call find the waiting owner.
     */
    public static final String JSON_GUID_KEY = "GC_GUID";
    public static final String JSON_PROVIDER_NAME_KEY = "GC_PROVIDER_NAME";
    public static final String JSON_PROVIDER_ID_KEY = "GC_PROVIDER_ID";
    public static final String JSON_PLACEMENT_ID_KEY = "GC_PLACEMENT_ID";
    public static final String JSON_PLACEMENT_ALIAS_KEY = "GC_PLACEMENT_ALIAS";
    public static final String JSON_IS_OFFERWALL_KEY = "IS_OFFERWALL";
    public static final String JSON_REWARD_AMOUNT_KEY = "REWARD_AMOUNT";
    public static final String JSON_ACTION_TYPE_KEY = "ACTION_TYPE";
    public static final String JSON_REWARD_FAILED_MESSAGE_KEY = "REWARD_FAILED_MESSAGE";

    public static final String JSON_METRIC_ACTION_FAILED_TO_LOAD = "FailedToLoad";
    public static final String JSON_METRIC_ACTION_DISPLAYED = "Displayed";
    public static final String JSON_METRIC_ACTION_PRESSED = "Pressed";
    public static final String JSON_METRIC_ACTION_DISMISSED = "Dismissed";

    /**
     * Target object and method names handed to NativeUtilities.send_message, with one method name
     * per ad type.
     */
    private static final String AD_SYSTEM_OBJECT_NAME = "AdSystem";
    private static final String AD_SYSTEM_BANNER_REQUEST_METHOD = "request_banner";
    private static final String AD_SYSTEM_INCENTIVIZED_REQUEST_METHOD = "request_incentivized";
    private static final String AD_SYSTEM_INTERSTITIAL_REQUEST_METHOD = "request_interstitial";

    /**
     * Owners waiting for a reply, keyed by request GUID. Entries are added only by the
     * request_platform_* methods and removed only by the matching set_platform_* method, so an
     * owner whose reply never arrives stays in its map.
     */
    private static HashMap<String, PlatformBannerOwner>       m_banner_map       = new HashMap<>();
    private static HashMap<String, PlatformInterstitialOwner> m_interstitial_map = new HashMap<>();
    private static HashMap<String, PlatformIncentivizedOwner> m_incentivized_map = new HashMap<>();

    // Requests

    public static void request_platform_banner(final String a_provider_name,
                                               final Map<String, String> a_opts,
                                               final PlatformBannerOwner a_owner)
    {
        // A new random UUID on each call gives every request its own key, so two requests from the
        // same owner or provider are kept apart in the map.
        final String guid = UUID.randomUUID().toString();
        // a_opts is written to, so it must be a mutable map. Any GC_GUID or GC_PROVIDER_NAME
        // entries the caller already put there are replaced, and the caller sees the added entries
        // after the call returns.
        a_opts.put(JSON_GUID_KEY, guid);
        a_opts.put(JSON_PROVIDER_NAME_KEY, a_provider_name);

        // Gson turns the map into a JSON object holding GC_GUID set to the new UUID,
        // GC_PROVIDER_NAME set to the provider (for example AdMob), and whatever options the
        // caller supplied.
        final String serialized_opts = new Gson().toJson(a_opts);
        // The owner is stored before the message is sent, so it is already registered under the
        // GUID by the time set_platform_banner is called with that GUID.
        m_banner_map.put(guid, a_owner);
        NativeUtilities.send_message(AD_SYSTEM_OBJECT_NAME, AD_SYSTEM_BANNER_REQUEST_METHOD, serialized_opts);
    }

    public static void request_platform_interstitial(final String a_provider_name,
                                                     final Map<String, String> a_opts,
                                                     final PlatformInterstitialOwner a_owner) {

        // Same steps as the banner request, but the owner goes into the interstitial map and the
        // AdSystem method is request_interstitial.
        final String guid = UUID.randomUUID().toString();
        a_opts.put(JSON_GUID_KEY, guid);
        a_opts.put(JSON_PROVIDER_NAME_KEY, a_provider_name);

        final String serialized_opts = new Gson().toJson(a_opts);
        m_interstitial_map.put(guid, a_owner);
        NativeUtilities.send_message(AD_SYSTEM_OBJECT_NAME, AD_SYSTEM_INTERSTITIAL_REQUEST_METHOD, serialized_opts);
    }

    public static void request_platform_incentivized(final String a_provider_name,
                                                     final Map<String ,String> a_opts,
                                                     final PlatformIncentivizedOwner a_owner) {

        // Same steps again, filling the incentivized map and calling request_incentivized;
        // set_platform_incentivized is the matching reply.
        final String guid = UUID.randomUUID().toString();
        a_opts.put(JSON_GUID_KEY, guid);
        a_opts.put(JSON_PROVIDER_NAME_KEY, a_provider_name);

        final String serialized_opts = new Gson().toJson(a_opts);
        m_incentivized_map.put(guid, a_owner);
        NativeUtilities.send_message(AD_SYSTEM_OBJECT_NAME, AD_SYSTEM_INCENTIVIZED_REQUEST_METHOD, serialized_opts);
    }

    // Sets

    public static void show_platform_incentivized(final String a_provider_name,
                                                  final Map<String ,String> a_opts,
                                                  final PlatformIncentivizedOwner a_owner,
                                                  final PlatformIncentivized a_incentive) {
        // Unlike the request methods, this writes a GUID and provider name into a_opts but stores
        // nothing in a map and sends no message; the incentive goes straight to the owner passed
        // in.
        final String guid = UUID.randomUUID().toString();
        a_opts.put(JSON_GUID_KEY, guid);
        a_opts.put(JSON_PROVIDER_NAME_KEY, a_provider_name);

        // A null incentive is only logged. Execution continues, and if an owner is present it
        // still receives the null.
        if(a_incentive == null)
        {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a null incentive from ad SDK " + a_provider_name);
        }

        if(a_owner == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a incentive from ad SDK " + a_provider_name + " but it had no PlatformIncentiveOwner to be applied to!");
        }
        else {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "Setting platform incentive for " + a_provider_name);
            a_owner.set_platform_incentivized(a_incentive);
        }
    }

    public static void set_platform_banner(final String a_provider_name,
                                           final String a_instance_guid,
                                           final PlatformBanner a_banner) {

        // A null banner is logged but not rejected; if an owner is found below, it receives the
        // null.
        if(a_banner == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a null banner from ad SDK "+a_provider_name);
        }

        // Get followed by remove makes each GUID usable once: a second call with the same GUID
        // finds no owner and only logs an error. An unknown or null GUID takes the same error
        // path.
        final PlatformBannerOwner owner = m_banner_map.get(a_instance_guid);
        m_banner_map.remove(a_instance_guid);

        if(owner == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a banner from ad SDK " + a_provider_name + " but it had no PlatformBannerOwner to be applied to!");
        }
        else {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "Setting platform banner for " + a_provider_name);
            owner.set_platform_banner(a_banner);
        }
    }

    public static void set_platform_interstitial(final String a_provider_name,
                                                 final String a_instance_guid,
                                                 final PlatformInterstitial a_interstitial) {

        if(a_interstitial == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a null interstitial from ad SDK "+a_provider_name);
        }

        // Same one-shot lookup as set_platform_banner, against the interstitial map, so a repeated
        // GUID finds no owner.
        final PlatformInterstitialOwner owner = m_interstitial_map.get(a_instance_guid);
        m_interstitial_map.remove(a_instance_guid);

        if(owner == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a interstitial from ad SDK " + a_provider_name + " but it had no PlatformInterstitialOwner to be applied to!");
        }
        else {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "Setting platform interstitial for " + a_provider_name);
            owner.set_platform_interstitial(a_interstitial);
        }
    }

    public static void set_platform_incentivized(final String a_provider_name,
                                                 final String a_instance_guid,
                                                 final PlatformIncentivized a_incentive) {

        if(a_incentive == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a null incentive from ad SDK "+a_provider_name);
        }

        // Same one-shot lookup, against the map filled by request_platform_incentivized;
        // show_platform_incentivized adds nothing to this map.
        final PlatformIncentivizedOwner owner = m_incentivized_map.get(a_instance_guid);
        m_incentivized_map.remove(a_instance_guid);

        if(owner == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "GCAdCommon received a incentive from ad SDK " + a_provider_name + " but it had no PlatformIncentiveOwner to be applied to!");
        }
        else {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "Setting platform incentive for " + a_provider_name);
            owner.set_platform_incentivized(a_incentive);
        }
    }

    /**
     * Exact, case-sensitive set lookup: (BANNER, "AdMob") is true, (BANNER, "Vungle") is false,
     * and "admob" fails for every type. A null presentation type throws NullPointerException.
     */
    public static boolean is_valid_provider_name(AdPresentationType a_presentation_type, String a_provider_name) {
        return a_presentation_type.providers.contains(a_provider_name);
    }

    /**
     * Resolves GCAutomation.log(String, Map) by reflection and calls it statically with tag
     * AdSystem and the four values. When automation is enabled, the output is AdSystem= followed
     * by a JSON object of Provider, Placement, Action and AdType.
     */
    public static void automation_log_ad_info(String a_provider_name, String a_placement_alias, String a_actionType, String a_adType) {
        try {
            Method m = Class.forName("com.drarotra.GCAutomation").getMethod("log", String.class, Map.class);
            Map<String, String> map = new HashMap<String, String>();
            map.put("Provider", a_provider_name);
            map.put("Placement", a_placement_alias);
            map.put("Action", a_actionType);
            map.put("AdType", a_adType);
            m.invoke(null, "AdSystem", map);
        } catch(Exception e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "GCAdCommon: could not log info to automation with error: " + e.toString());
        }
    }
}
