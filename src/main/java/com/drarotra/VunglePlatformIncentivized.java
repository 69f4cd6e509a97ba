/*
 * Adapts the shared VunglePub instance to the generic incentivized-ad contract for one placement
 * alias. No per-adapter ad object exists: readiness is VunglePub's isAdPlayable, and load only
 * checks it and reports loaded or failed at once, without requesting an ad. show plays an
 * incentivized AdConfig for the given placement. Vungle's callbacks then drive the delegate:
 * onAdStart reports shown, onVideoView decides reward success or failure, and onAdEnd reports
 * click or dismissal and close. Every delegate call is unguarded, so set_generic_delegate must run
 * before load or show.
 */
package com.drarotra;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;

/**
 * Wraps the process-wide VunglePub singleton. The listener is added only by a successful load().
 * It is removed by invalidate(), by a failed show, and once each ad has ended.
 */
public class VunglePlatformIncentivized implements GenericIncentivizedAdapter, PlatformIncentivized, EventListener
{
    /**
     * Not null-checked anywhere in this class; must be set before load, show or any Vungle
     * callback.
     */
    private GenericIncentivizedDelegate m_generic_delegate = null;

    /**
     * Replaced by show, so callbacks after a showing report that showing's alias.
     */
    private String m_placement_alias = "";

    public VunglePlatformIncentivized(String placement_alias)
    {
        m_placement_alias = placement_alias;
    }

    @Override
    public void load()
    {
        // The result is reported synchronously to both Unity and the delegate. The failure path
        // registers no listener.
        if (!has_loaded())
        {
            GCVungleAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);
            m_generic_delegate.incentivized_failed_to_load(this);
        }
        else
        {
            // Registering before reporting loaded means the listener is in place before the caller
            // can call show.
            VunglePub.getInstance().addEventListeners(this);
            GCVungleAndroid.fire_unity_event("track_incentivized_loaded_listener", m_placement_alias);
            GCAdCommon.automation_log_ad_info("Vungle", m_placement_alias, "Loaded", "Incentivized");

            m_generic_delegate.incentivized_loaded(this);
        }
    }

    @Override
    public void show(String placement_alias)
    {
        // Stored before the playability check, so even the failure event carries the requested
        // alias.
        m_placement_alias = placement_alias;

        // Report a load failure when no ad is playable, and request no playback

        if (!has_loaded())
        {
            // Drops the listener so no callbacks arrive for this attempt.
            VunglePub.getInstance().removeEventListeners(this);

            GCVungleAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);
            m_generic_delegate.incentivized_failed_to_load(this);
            return;
        }

        // Each show builds a fresh config: rewarded playback, the back button not enabled
        // immediately, and the placement set to the alias passed in.
        AdConfig override_config = new AdConfig();
        override_config.setIncentivized(true);
        override_config.setBackButtonImmediatelyEnabled(false);

        override_config.setPlacement(placement_alias);

        VunglePub.getInstance().playAd(override_config);

    }

    @Override
    public boolean has_loaded()
    {
        // Reflects VunglePub's global state, so it says nothing specific to this adapter's alias.
        return VunglePub.getInstance().isAdPlayable();
    }

    @Override
    public void invalidate()
    {
        // Only unregisters the listener; nothing else is reset.
        VunglePub.getInstance().removeEventListeners(this);
    }

    @Override
    public void set_generic_delegate(GenericIncentivizedDelegate delegate) { m_generic_delegate = delegate; }

    @Override
    public String get_placement_alias() { return m_placement_alias; }

    /**
     * Resuming does nothing here; closes are reported only from onAdEnd.
     */
    @Override
    public void incentivized_on_application_resume()
    {
    }

    public void handle_reward_failure(String fail_type)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "VunglePlatformIncentivized reward failed : " + fail_type);

        HashMap<String, String> parameter_map = new HashMap<>();
        parameter_map.put("GC_PROVIDER_NAME", "Vungle");
        parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        parameter_map.put("REWARD_FAILED_MESSAGE", fail_type);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        final String json = gson.toJson(parameter_map);

        GCVungleAndroid.fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", json);
        m_generic_delegate.incentivized_reward_failed(this, json);
    }

    /**
     * Vungle's callback carries no amount, so REWARD_AMOUNT is always the string "1".
     */
    public void handle_reward_success()
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "VunglePlatformIncentivized reward succeeded");

        HashMap<String, String> parameter_map = new HashMap<>();
        parameter_map.put("GC_PROVIDER_NAME", "Vungle");
        parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        parameter_map.put("REWARD_AMOUNT", String.valueOf(1));

        com.google.gson.Gson gson = new com.google.gson.Gson();
        final String json = gson.toJson(parameter_map);


        GCVungleAndroid.fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
        m_generic_delegate.incentivized_reward_earned(this, json);
    }

    @Override
    public void onAdEnd(boolean wasClicked)
    {
        // A clicked ad sends the clicked events instead of the dismissed ones. The delegate gets
        // incentivized_closed either way.
        if(wasClicked)
        {
            GCVungleAndroid.fire_unity_event("track_incentivized_clicked_listener", m_placement_alias);
            GCAdCommon.automation_log_ad_info("Vungle", m_placement_alias, "Clicked", "Incentivized");
            m_generic_delegate.incentivized_clicked(this);
        }
        else
        {
            GCVungleAndroid.fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias);
            GCAdCommon.automation_log_ad_info("Vungle", m_placement_alias, "Dismissed", "Incentivized");
        }
        // Sent for both clicked and unclicked endings, after the matching Unity event.
        m_generic_delegate.incentivized_closed(this);

        // The next load() must re-register before callbacks arrive again.
        VunglePub.getInstance().removeEventListeners(this);
    }

    @Override
    public void onAdPlayableChanged(boolean isLoaded)
    {
        // Only logs; no Unity event or delegate call follows a change in playability.
        if(isLoaded)
        {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "VunglePlatformIncentivized video loaded");
        }
    }

    @Override
    public void onAdStart()
    {
        // The Unity displayed event fires before the delegate's incentivized_shown.
        GCVungleAndroid.fire_unity_event("track_incentivized_displayed_listener", m_placement_alias);
        GCAdCommon.automation_log_ad_info("Vungle", m_placement_alias, "Displayed", "Incentivized");
        m_generic_delegate.incentivized_shown(this);
    }

    @Override
    public void onAdUnavailable(String error)
    {
        // Only logged; the caller gets no failure event from this callback.
        Logger.log(Logger.LOG_LEVEL.DEBUG, "VunglePlatformIncentivized failed to load next video: " + error);
    }

    @Override
    public void onVideoView(boolean videoComplete, int watchedMillis, int videoDurationMillis)
    {
        // Only videoComplete decides the reward; the watched and total times are just logged. For
        // example, 15000 of 30000 ms with videoComplete false gives a failure with "Incomplete".
        Logger.log(Logger.LOG_LEVEL.DEBUG, "VunglePlatformIncentivized video finished.  Complete: " + videoComplete + " TotalDuration: " + videoDurationMillis + " TimeWatched: " + watchedMillis);
        if(videoComplete)
        {
            handle_reward_success();
        }
        else
        {
            handle_reward_failure("Incomplete");
        }
    }
}
