/*
 * Connects the Android ad SDK's interstitial, rewarded-video and banner ads to the game side
 * through one shared object. Public request methods post their SDK work to the activity's UI
 * thread. SDK results come back through the three listener interfaces the class implements, and
 * are forwarded as named messages by NativeUtilities.send_message to the receiver chosen with
 * set_callback_object; each event is sent twice, once plainly and once with a "track_" prefix.
 * Interstitial state is kept per placement id in s_interstitials, while rewarded videos share one
 * alias and one cache flag across every placement, and the banner is a single static view. A
 * request with cache false shows the ad as soon as its load result arrives; with cache true the ad
 * stays loaded until a later request for the same placement finds it ready.
 */
package com.drarotra;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A lazily created singleton; the same object is registered as the interstitial, rewarded-video
 * and banner listener, so every SDK callback lands in its methods.
 */
public class GCMoPubAndroid implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener, MoPubView.BannerAdListener {

    private final boolean CORRECT_MOPUB_SDK_VERSION = true;

    private static GCMoPubAndroid s_instance;
    /**
     * Creates the instance on first call and returns that same object afterwards, so listeners
     * registered at different times all point to one receiver.
     */
    public static GCMoPubAndroid instance() {
        if (s_instance == null) {
            s_instance = new GCMoPubAndroid();
        }

        return s_instance;
    }

    /**
     * Maps placement id to its placement info. Entries are added by init_interstitial and
     * request_interstitial, and destroy swaps in an empty map. Callbacks find their entry by
     * reverse search in get_placement_info.
     */
    private static Map<String, MoPubInterstitialPlacementInfo> s_interstitials = new HashMap<String, MoPubInterstitialPlacementInfo>();

    /**
     * Written on the calling thread by init_interstitial and read later by its UI-thread runnable,
     * which uses whatever value the field holds when it runs.
     */
    private static String s_default_app_id_interstitial = "";
    /**
     * Ad unit id read by banner_enable whenever it builds a new banner view; it stays empty until
     * init_banner runs.
     */
    private static String s_app_id_banner = "";

    /**
     * One flag for every rewarded placement: request_incentivized sets it, show_incentivized
     * clears it, and onRewardedVideoLoadSuccess shows the video only while it is false.
     */
    private static boolean s_cache_next_incentivized = false;
    /**
     * Name of the object that receives every message; it stays "DEFAULT" until set_callback_object
     * gets a non-empty name.
     */
    private static String s_message_target_object = "DEFAULT";

    // For launch Interstitial Workaround
    private static GenericInterstitialAdapter s_active_adapter = null;
    /**
     * Rewarded counterpart of s_active_adapter, run and cleared by unpaused_incentivized.
     */
    private static GenericIncentivizedAdapter s_active_incentivized_adapter = null;

    public void set_callback_object(String target)
    {
        // A null or empty target is ignored, so the previous receiver stays in place.
        if (!TextUtils.isEmpty(target)) {
            s_message_target_object = target;
        }
    }

    // Debug Layer - < Allow QA and devs to force different providers on the client for testing >
    public static String s_debug_forced_provider_name_interstitial = "";
    /**
     * Each debug setter writes a static field shared by all callers, and its clear method resets
     * it; the three ad types are forced independently.
     */
    public void debug_set_forced_provider_name_interstitial(String provider_name) {
        GCMoPubAndroid.s_debug_forced_provider_name_interstitial = provider_name;
    }
    public void debug_clear_forced_provider_name_interstitial() {
        GCMoPubAndroid.s_debug_forced_provider_name_interstitial = "";
    }

    public static String s_debug_forced_provider_name_incentivized = "";
    public void debug_set_forced_provider_name_incentivized(String provider_name) {
        GCMoPubAndroid.s_debug_forced_provider_name_incentivized = provider_name;
    }
    public void debug_clear_forced_provider_name_incentivized() {
        GCMoPubAndroid.s_debug_forced_provider_name_incentivized = "";
    }

    public static String s_debug_forced_provider_name_banner = "";
    public void debug_set_forced_provider_name_banner(String provider_name) {
        GCMoPubAndroid.s_debug_forced_provider_name_banner = provider_name;
    }
    public void debug_clear_forced_provider_name_banner() {
        GCMoPubAndroid.s_debug_forced_provider_name_banner = "";
    }

    /**
     * Passes the flag straight to the SDK's MoPub class and keeps no copy here.
     */
    public void debug_set_forced_disable_mopub_internal_ads(boolean disable){
        MoPub.set_force_disable_internal_ads_active(disable);
    }

    public static void fire_unity_event(String name){
        // The message payload is the fixed text "MoPub"; used by banner events, which carry no
        // placement.
        NativeUtilities.send_message(s_message_target_object, name, "MoPub");
    }

    public static void fire_unity_event(String name, String placement_alias){
        // The payload joins the alias to "MoPub_", so alias "level_end" sends "MoPub_level_end"
        // and an empty alias sends "MoPub_".
        NativeUtilities.send_message(s_message_target_object, name, "MoPub_" + placement_alias);
    }

    /**
     * Kept only so existing callers still link; it changes nothing, and caching is chosen per
     * request instead.
     */
    public void set_auto_cache_interstitials(boolean auto_cache)
    {
        // Deprecated; use the cache parameter when calling request instead
        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid: auto_cache_interstitial has been deprecated.");
    }

    /**
     * Same as set_auto_cache_interstitials: a logging no-op kept for callers.
     */
    public void set_auto_cache_incentivized(boolean auto_cache)
    {
        // Deprecated; use the cache parameter when calling request instead
        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid: auto_cache_incentivized has been deprecated.");
    }

    /**
     * Remembers the default placement id at once, then on the UI thread creates its placement info
     * and registers the singleton as its listener, so later callbacks can be matched in
     * get_placement_info.
     */
    public void init_interstitial(String app_id_interstitial)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "Initing MoPub Interstitial. " + app_id_interstitial);
        s_default_app_id_interstitial = app_id_interstitial;

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub init_interstitial runnable started");

                MoPubInterstitialPlacementInfo placement_info = new MoPubInterstitialPlacementInfo(s_default_app_id_interstitial);

                // Setup for callbacks
                MoPubInterstitial interstitial = placement_info.get_mopub_interstitial();
                interstitial.setInterstitialAdListener(GCMoPubAndroid.instance());

                // Storing it under its id lets a later request_interstitial with the same id reuse
                // this interstitial rather than build a second one.
                s_interstitials.put(s_default_app_id_interstitial, placement_info);

                Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub init_interstitial runnable finished");
            }
        });
    }

    public void init_incentivized()
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "Initing MoPub Incentivized.");

        // Initialises the SDK's rewarded-video support with the current activity and installs the
        // singleton as the one rewarded listener. Without this, rewarded load and show results
        // never reach the callbacks below.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                MoPubRewardedVideos.initializeRewardedVideo(NativeUtilities.get_activity());
                MoPubRewardedVideos.setRewardedVideoListener(GCMoPubAndroid.instance());
            }
        });
    }

    public void init_banner(String app_id_banner)
    {
        // Banner need not be running on main thread.

        Logger.log(Logger.LOG_LEVEL.DEBUG, "Initing MoPub Banner. " + app_id_banner);
        // Only stores the id; nothing touches a view here, which is why the call needs no UI
        // thread. banner_enable must run afterwards to use it.
        s_app_id_banner = app_id_banner;
    }

    /**
     * Alias of the most recent interstitial request of any placement, overwritten on each call.
     */
    private String m_placement_alias_interstitial = "";
    public String get_current_interstitial_placement_alias() {
        return m_placement_alias_interstitial;
    }
    /**
     * Sets up or reuses the placement, stores its alias and cache flag, then either replays the
     * loaded event for an ad already held or starts a load. Either path ends in
     * onInterstitialLoaded or onInterstitialFailed.
     */
    public void request_interstitial(final String placement_alias, final String placement_id, final boolean cache)
    {
        // Interstitial loading must be initiated on the main thread.
        final Activity activity = NativeUtilities.get_activity();
        activity.runOnUiThread(new Runnable()  {
            public void run() {

                MoPubInterstitialPlacementInfo placement_info = s_interstitials.get(placement_id);

                // First request for an unknown id creates and registers the placement, just as
                // init_interstitial does for the default id.
                if(placement_info == null){
                    placement_info = new MoPubInterstitialPlacementInfo(placement_id);

                    // Each interstitial needs to have a listener
                    MoPubInterstitial interstitial = placement_info.get_mopub_interstitial();
                    interstitial.setInterstitialAdListener(GCMoPubAndroid.instance());

                    s_interstitials.put(placement_id, placement_info);
                }

                // update state of placement
                m_placement_alias_interstitial = placement_alias;
                // Alias and cache flag are refreshed even on a reused placement, so callbacks
                // report the latest request's alias and follow its cache choice.
                placement_info.set_placement_alias(placement_alias);
                placement_info.set_placement_cache_next(cache);


                // A ready ad is not loaded again. Calling the listener's onInterstitialLoaded
                // directly reruns the normal path: for example, a request with cache true loads
                // without showing, and a later request with cache false finds it ready, replays
                // the loaded event, sees cache_next false and calls show_interstitial.
                if (has_cached_interstitial(placement_id)) {
                    if (!cache) {
                        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub showing a cached interstitial.");
                    }
                    MoPubInterstitial mopub_interstitial = placement_info.get_mopub_interstitial();
                    MoPubInterstitial.InterstitialAdListener interstitial_listener = mopub_interstitial.getInterstitialAdListener();
                    interstitial_listener.onInterstitialLoaded(mopub_interstitial);

                }
                else
                {
                    // The load result arrives later through onInterstitialLoaded or
                    // onInterstitialFailed.
                    placement_info.get_mopub_interstitial().load();
                }
            }
        });
    }

    /**
     * Clears the placement's cache flag first, so the placement is no longer treated as caching,
     * then shows the ad on the UI thread.
     */
    private void show_interstitial(final MoPubInterstitial interstitial)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "Attempting to show interstitial. ");

        MoPubInterstitialPlacementInfo placement_info = get_placement_info(interstitial);
        if(placement_info != null){
            placement_info.set_placement_cache_next(false);
        }

        // Interstitial showing must be initiated on the main thread.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {

                // A null interstitial is reported as a load failure with an empty alias, so the
                // game side still gets an answer.
                if (interstitial == null) {
                    fire_unity_event("interstitial_failed_to_load_listener", "");
                    fire_unity_event("track_interstitial_failed_to_load_listener", "");
                    Logger.log(Logger.LOG_LEVEL.WARNING, "MoPub has not been inited (show_interstitial)");
                    return;
                }

                // An ad that is no longer ready is only logged; no event is sent in that case.
                if (interstitial.isReady()) {
                    Logger.log(Logger.LOG_LEVEL.DEBUG, "Interstitial is ready. ");
                    interstitial.show();
                } else {
                    Logger.log(Logger.LOG_LEVEL.WARNING, "MoPub ad not loaded");
                }
            }
        });
    }

    public boolean has_cached_interstitial(String placement_id)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "Checking for Cached Interstitial.");
        MoPubInterstitialPlacementInfo placement_info = s_interstitials.get(placement_id);
        // True only when the id is registered, has an interstitial, and the SDK reports it ready;
        // an unknown id returns false.
        return placement_info != null && placement_info.get_mopub_interstitial() != null && placement_info.get_mopub_interstitial().isReady();
    }

    public void stop()
    {
        // Nothing to do on stop.
    }

    /**
     * On the UI thread, destroys every stored interstitial and then replaces the map with an empty
     * one. Later requests, including ones for the default id, create fresh placements.
     */
    public void destroy()
    {
        // Interstitial must be destroyed on the main thread.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {
                for (Map.Entry<String, MoPubInterstitialPlacementInfo> entry : s_interstitials.entrySet()) {
                    if(entry.getValue() != null){
                        entry.getValue().get_mopub_interstitial().destroy();
                    }
                }

                s_interstitials = new HashMap<String, MoPubInterstitialPlacementInfo>();
            }
        });
    }
    // ---------------------
    // KNOWN ISSUE WORK AROUND
    // An adapter that needs to handle the application resume registers itself here;
    // when the game is unpaused its resume handler is run once and the adapter is cleared.
    // ----------------------
    public static void set_interstitial_adapter(GenericInterstitialAdapter adapter){
        s_active_adapter = adapter;
    }
    /**
     * Runs the registered adapter's resume handler at most once per registration; clearing the
     * field makes a second unpause do nothing until set_interstitial_adapter is called again.
     */
    public void unpaused_interstitial(){
        if(s_active_adapter != null){
            s_active_adapter.interstitial_on_application_resume();
            s_active_adapter = null;
        }
    }

    /**
     * Linear search comparing interstitial objects by reference; returns the first match, or null
     * when the interstitial belongs to no stored placement, for example after destroy replaced the
     * map.
     */
    private MoPubInterstitialPlacementInfo get_placement_info(MoPubInterstitial interstitial) {
        MoPubInterstitialPlacementInfo placement_info = null;

        for (Map.Entry<String, MoPubInterstitialPlacementInfo> entry : s_interstitials.entrySet()) {
            if(entry.getValue().get_mopub_interstitial() == interstitial){
                placement_info = entry.getValue();
                break;
            }
        }

        return placement_info;
    }

    /**
     * Even an unmatched interstitial still fires both failure events, with an empty alias, so the
     * game side is not left waiting.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        String placement_alias = "";
        MoPubInterstitialPlacementInfo placement_info = get_placement_info(interstitial);
        if(placement_info == null){
            Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub interstitial failed to load event fired with unknown interstitial placement.");
        }
        else{
            placement_alias = placement_info.get_placement_alias();
            Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub interstitial failed to load " + placement_alias + ":" + placement_info.get_placement_id() + " ERROR: " + errorCode.toString());
        }

        fire_unity_event("interstitial_failed_to_load_listener", placement_alias);
        fire_unity_event("track_interstitial_failed_to_load_listener", placement_alias);

    }

    /**
     * A matched placement is shown only when its cache flag is false; an unmatched one has no flag
     * to read, so it is shown at once. Loaded events fire in both cases.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        String placement_alias = "";
        MoPubInterstitialPlacementInfo placement_info = get_placement_info(interstitial);
        if(placement_info == null){
            show_interstitial(interstitial);
            Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub interstitial loaded event fired with unknown interstitial placement.");
        }
        else{
            if(!placement_info.get_cache_next()){
                show_interstitial(interstitial);
            }
            placement_alias = placement_info.get_placement_alias();
            Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub interstitial loaded " + placement_alias + ":" + placement_info.get_placement_id() + ".");
        }

        fire_unity_event("interstitial_loaded_listener", placement_alias);
        fire_unity_event("track_interstitial_loaded_listener", placement_alias);

        GCAdCommon.automation_log_ad_info("MoPub", placement_alias, "Loaded", "Interstitial");
    }

    /**
     * Same lookup pattern as the other interstitial callbacks: the alias comes from the matched
     * placement, or stays empty when none matches.
     */
    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        String placement_alias = "";
        MoPubInterstitialPlacementInfo placement_info = get_placement_info(interstitial);
        if(placement_info == null){
            Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub interstitial displayed event fired with unknown interstitial placement.");
        }
        else{
            placement_alias = placement_info.get_placement_alias();
            Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub interstitial displayed " + placement_alias +  ":" + placement_info.get_placement_id() + ".");
        }

        fire_unity_event("interstitial_displayed_listener", placement_alias);
        fire_unity_event("track_interstitial_displayed_listener", placement_alias);

        GCAdCommon.automation_log_ad_info("MoPub", placement_alias, "Displayed", "Interstitial");
    }

    /**
     * Sends dismissed events with the placement's alias, or an empty alias when the interstitial
     * is unknown.
     */
    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        String placement_alias = "";
        MoPubInterstitialPlacementInfo placement_info = get_placement_info(interstitial);
        if(placement_info == null){
            Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub interstitial dismissed event fired with unknown interstitial placement.");
        }
        else{
            placement_alias = placement_info.get_placement_alias();
            Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub interstitial dismissed " + placement_alias +  ":" + placement_info.get_placement_id() + ".");
        }

        fire_unity_event("interstitial_dismissed_listener", placement_alias);
        fire_unity_event("track_interstitial_dismissed_listener", placement_alias);

        GCAdCommon.automation_log_ad_info("MoPub", placement_alias, "Dismissed", "Interstitial");
    }

    /**
     * Sends clicked events with the placement's alias, or an empty alias when the interstitial is
     * unknown.
     */
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        String placement_alias = "";
        MoPubInterstitialPlacementInfo placement_info = get_placement_info(interstitial);
        if(placement_info == null){
            Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub interstitial clicked event fired with unknown interstitial placement.");
        }
        else{
            placement_alias = placement_info.get_placement_alias();
            Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub interstitial clicked " + placement_alias + ":" + placement_info.get_placement_id() + ".");
        }

        fire_unity_event("interstitial_clicked_listener", placement_alias);
        fire_unity_event("track_interstitial_clicked_listener", placement_alias);

        GCAdCommon.automation_log_ad_info("MoPub", placement_alias, "Clicked", "Interstitial");
    }

    /**
     * One alias shared by all rewarded callbacks. They receive a placement id but report this
     * value, so overlapping requests all report the latest alias.
     */
    private String m_placement_alias_incentivized = "";
    public String get_current_incentivized_placement_alias() {
        return m_placement_alias_incentivized;
    }
    /**
     * The flag and alias are written on the calling thread before the runnable is posted, so the
     * callbacks they steer see them as soon as it runs.
     */
    public void request_incentivized(final String placement_alias, final String placement_id, final boolean cache){

        s_cache_next_incentivized = cache;
        m_placement_alias_incentivized = placement_alias;


        // Incentivized loading must be initiated on the main thread.
        final Activity activity = NativeUtilities.get_activity();
        activity.runOnUiThread(new Runnable()  {
            public void run() {

                // An empty or null id fails at once with the failure events instead of reaching
                // the SDK.
                if (TextUtils.isEmpty(placement_id)) {
                    fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    Logger.log(Logger.LOG_LEVEL.WARNING, "GCMoPubAndroid request_incentivized placement id missing");
                    return;
                }

                // An already loaded video goes straight to onRewardedVideoLoadSuccess, which shows
                // it when the shared flag is false; otherwise the SDK load reports back through
                // the load success or failure callbacks.
                if (has_cached_incentivized(placement_id)) {
                    if (!cache) {
                        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub showing a cached incentivized.");
                    }
                    onRewardedVideoLoadSuccess(placement_id);
                } else {
                    MoPubRewardedVideos.loadRewardedVideo(placement_id);
                }

            }
        });

    }

    /**
     * Clears the shared cache flag before posting, then checks readiness again on the UI thread
     * before showing.
     */
    private void show_incentivized(final String placement_id)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "Attempting to show incentivized for placement_id " + placement_id);
        s_cache_next_incentivized = false;

        // Incentivized showing must be initiated on the main thread.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            public void run() {

                if (TextUtils.isEmpty(placement_id)) {
                    fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
                    Logger.log(Logger.LOG_LEVEL.WARNING, "GCMoPubAndroid show_incentivized placement id missing");
                    return;
                }

                if (has_cached_incentivized(placement_id)) {
                    Logger.log(Logger.LOG_LEVEL.DEBUG, "Incentivized is ready.");
                    MoPubRewardedVideos.showRewardedVideo(placement_id);
                } else {
                    // A video that is not ready is only logged; no event reaches the game side.
                    Logger.log(Logger.LOG_LEVEL.WARNING, "MoPub incentivized not loaded");
                }
            }
        });
    }

    public boolean has_cached_incentivized(String placement_id)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "Checking for Cached Incentivized.");

        // Answered entirely by the SDK; no local record of rewarded placements is kept.
        return MoPubRewardedVideos.hasRewardedVideo(placement_id);
    }

    public static void set_incentivized_adapter(GenericIncentivizedAdapter adapter){
        s_active_incentivized_adapter = adapter;
    }

    /**
     * Same one-shot rule as unpaused_interstitial: the handler runs once, and the field is
     * cleared.
     */
    public void unpaused_incentivized(){
        if(s_active_incentivized_adapter != null){
            s_active_incentivized_adapter.incentivized_on_application_resume();
            s_active_incentivized_adapter = null;
        }
    }

    /**
     * The argument is the JSON text built in onRewardedVideoCompleted and is sent unchanged as the
     * payload of both messages.
     */
    public void handle_incentivized_reward_succeeded (String reward_name)
    {
        NativeUtilities.send_message(s_message_target_object, "incentivized_reward_granted_listener", reward_name);
        NativeUtilities.send_message(s_message_target_object, "track_incentivized_reward_granted_listener", reward_name);
    }

    /**
     * Receives the failure JSON from onRewardedVideoCompleted and sends it as the payload of both
     * failure messages.
     */
    public void handle_incentivized_reward_failed (String reason)
    {
        NativeUtilities.send_message(s_message_target_object,"incentivized_reward_failed_to_grant_listener", reason);
        NativeUtilities.send_message(s_message_target_object,"track_incentivized_reward_failed_to_grant_listener", reason);
    }

    @Override
    public void onRewardedVideoClosed(String placement_id) {

        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub incentivized dismissed for placement_id: " + placement_id);

        fire_unity_event("incentivized_dismissed_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias_incentivized);
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> placement_ids, MoPubReward reward) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid reward succeeded: " + reward.isSuccessful() + " amount:" + reward.getAmount());

        HashMap<String, String> parameter_map = new HashMap<String, String> ();
        parameter_map.put("GC_PROVIDER_NAME", "MoPub");
        parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias_incentivized);

        boolean reward_successful_and_has_minimum = true;
        if(!reward.isSuccessful() || (reward.getAmount() <= 0))
        {
            reward_successful_and_has_minimum = false;
            if(!reward.isSuccessful()){
                parameter_map.put("REWARD_FAILED_MESSAGE", "Reward Not Successful");
            }
            else if(reward.getAmount() <= 0){
                parameter_map.put("REWARD_FAILED_MESSAGE", "Reward Less Then 0");
            }
        }
        else{
            parameter_map.put("REWARD_AMOUNT", String.valueOf(reward.getAmount()));
        }

        Gson gson = new Gson();
        // Gson turns the string map into a flat JSON object with the provider, alias, and either
        // the amount or the failure message.
        String json = gson.toJson(parameter_map);

        if (reward_successful_and_has_minimum) {
            handle_incentivized_reward_succeeded(json);
        }
        else{
            handle_incentivized_reward_failed(json);
        }

    }

    @Override
    public void onRewardedVideoLoadFailure(String placement_id, MoPubErrorCode errorCode) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub incentivized failed to load for placement_id: " + placement_id + " ERROR: " + errorCode.toString());
        fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
    }

    @Override
    public void onRewardedVideoLoadSuccess(String placement_id) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub incentivized loaded for placement_id: " + placement_id);

        fire_unity_event("incentivized_loaded_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_loaded_listener", m_placement_alias_incentivized);

        if(!s_cache_next_incentivized){
            GCAdCommon.automation_log_ad_info("MoPub", placement_id, "Loaded", "Incentivized");
            show_incentivized(placement_id);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(String placement_id, MoPubErrorCode errorCode) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub incentivized playback error for placement_id: " + placement_id + " ERROR: " + errorCode.toString());
        fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
    }

    @Override
    public void onRewardedVideoStarted(String placement_id) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "MoPub incentivized displayed for placement_id: " + placement_id);
        fire_unity_event("incentivized_displayed_listener", m_placement_alias_incentivized);
        fire_unity_event("track_incentivized_displayed_listener", m_placement_alias_incentivized);

        GCAdCommon.automation_log_ad_info("MoPub", placement_id, "Displayed", "Incentivized");
    }

    // BANNER
    private static MoPubView s_banner;
    /**
     * Set by banner_enable and applied only when the banner is attached in onBannerLoaded.
     */
    private static AdvertisingUtilities.ViewPosition s_last_view_position = AdvertisingUtilities.ViewPosition.Bottom;

    // Since the MoPub SDK doesn't provide an event when switching MRec vs Banner when mediating, we must handle this ourselves
    private static boolean s_was_last_banner_mraid = false;
    /**
     * Replaces any existing banner with a new view for s_app_id_banner and starts loading it;
     * attaching to the screen waits for onBannerLoaded.
     */
    public void banner_enable(final int banner_refresh_frequency, final int banner_position)
    {
        // Banner needs to run on UI thread.

        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::banner_enable ");

                // A banner still enabled is stopped before the new one replaces it.
                if (s_banner != null) {
                    // Detaching the listener before destroy keeps the old view from sending
                    // callbacks that would act on the new s_banner.
                    s_banner.setBannerAdListener(null);
                    s_banner.destroy();
                }

                // Mopub just puts it into a relative layout within our Unity Main Activity
                s_banner = new MoPubView(NativeUtilities.get_activity());
                s_banner.setAdUnitId(s_app_id_banner);

                // 0 means Bottom; any other value means Top.
                s_last_view_position = banner_position == 0 ? AdvertisingUtilities.ViewPosition.Bottom : AdvertisingUtilities.ViewPosition.Top;

                // Registers s_instance directly as the listener.
                s_banner.setBannerAdListener(s_instance);
                s_banner.loadAd();
                // The refresh value is multiplied by 1000, so 30 becomes 30000.
                s_banner.setTimeout(banner_refresh_frequency * 1000);
            }
        });
    }

    /**
     * The null check on the calling thread skips posting when no banner exists; the UI-thread
     * runnable checks again, because s_banner may change before it runs.
     */
    public void banner_disable()
    {
        // Banner needs to run on UI thread

        if (s_banner != null) {
            NativeUtilities.get_activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::banner_disable ");

                    // The shared layout is reset before the view is destroyed and the field
                    // cleared.
                    AdvertisingUtilities.reset_activity_layout(s_banner);

                    if (s_banner != null) {
                        s_banner.setBannerAdListener(null);
                        s_banner.destroy();
                    }

                    s_banner  = null;
                }
            });
        }
    }

    public void banner_show()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the shared activity layout rather than the banner view, so the banner
                // keeps its load state.
                AdvertisingUtilities.set_activity_layout_visible(true);
            }
        });
    }

    public void banner_hide()
    {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the shared layout only; the banner stays loaded and attached.
                AdvertisingUtilities.set_activity_layout_visible(false);
            }
        });
    }

    public void banner_next() {
        NativeUtilities.get_activity().runOnUiThread(new Runnable()  {
            @Override
            public void run() {
                Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::banner_next ");
                if (s_banner != null) {
                    // Asks the current banner for a new ad; with no banner enabled it does
                    // nothing.
                    s_banner.loadAd();
                }
            }
        });
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {

        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::onBannerLoaded ");
        fire_unity_event("banner_loaded_listener");
        fire_unity_event("track_banner_loaded_listener");

        if(s_banner != null){
            boolean already_attached = s_banner.getParent() != null;

            boolean is_mraid = s_banner.hasMraidBanner();
            // XOR is true only when the kind flipped: last false and now true re-attaches with
            // measured size, while two MRAID loads in a row do not.
            boolean has_mraid_changed = s_was_last_banner_mraid ^ is_mraid;
            s_was_last_banner_mraid = is_mraid;

            if(!already_attached || has_mraid_changed){

                if (already_attached) {

                    // A parent that is not a ViewGroup cannot remove the view, so the method
                    // returns without moving the banner.
                    ViewGroup parent = s_banner.getParent() instanceof ViewGroup ? (ViewGroup) s_banner.getParent() : null;
                    if (parent == null) {
                        Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub banner's parent was not a ViewGroup; this should not be possible!");
                        return;
                    }
                    Logger.log(Logger.LOG_LEVEL.DEBUG, "Removing MoPub banner from parent group");
                    parent.removeView(s_banner);
                }

                RelativeLayout activity_layout = AdvertisingUtilities.get_cleaned_activity_layout();

                RelativeLayout.LayoutParams moPubLayoutNormalParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // MRAID ads take their size from the ad in dp, scaled by screen density into
                // pixels: 300x250 at density 2.0 gives 600x500. The int compound assignment drops
                // fractions, so 250 at 1.33 gives 332.
                if(is_mraid) {

                    Activity activity = NativeUtilities.get_activity();

                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int mRectHeightInDp = s_banner.getAdHeight();
                    int mRectWidthInDp  = s_banner.getAdWidth();
                    float density = dm.density;
                    mRectHeightInDp *= density;
                    mRectWidthInDp  *= density;
                    moPubLayoutNormalParams = new RelativeLayout.LayoutParams(mRectWidthInDp, mRectHeightInDp);
                }
                s_banner.setLayoutParams(moPubLayoutNormalParams);

                // The layout is handed over and positioned first, and the banner is then added
                // into it.
                AdvertisingUtilities.add_layout_to_unity(activity_layout);

                AdvertisingUtilities.set_layout_position(s_last_view_position);

                activity_layout.addView(s_banner);

                Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::onBannerLoaded ad added to view ");

            }
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        String message = "GCMoPubAndroid::onBannerFailed " + errorCode;
        Logger.log(Logger.LOG_LEVEL.ERROR, message);

        fire_unity_event("banner_failed_to_load_listener");
        fire_unity_event("track_banner_failed_to_load_listener");
    }

    @Override
    public void onBannerClicked(MoPubView banner) {

        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::onBannerClicked ");

        fire_unity_event("banner_clicked_listener");
        fire_unity_event("track_banner_clicked_listener");
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::onBannerExpanded ");
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCMoPubAndroid::onBannerCollapsed ");
    }
}
