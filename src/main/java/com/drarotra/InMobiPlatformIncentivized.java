/*
 * Adapts one InMobi interstitial object to the generic incentivized-ad contract. The constructor,
 * load and show post their InMobi work to the activity's UI thread. InMobi's listener callbacks
 * are turned into Unity events through GCInMobiAndroid and into calls on the generic delegate.
 * m_incentivized is created inside the constructor's UI-thread task, so load and show rely on that
 * task having run first, while has_loaded tolerates it still being null. Reward callbacks parse
 * the amount and route to handle_reward_success or handle_reward_failure, which build one JSON
 * string for both Unity and the delegate. A click flag shared by onAdInteraction and onAdDismissed
 * suppresses the dismissed Unity event for clicked showings.
 */
package com.drarotra;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing InMobi's listener lets the instance pass itself to the InMobiInterstitial it
 * creates, so every InMobi callback below lands on this object.
 */
public class InMobiPlatformIncentivized implements  GenericIncentivizedAdapter, PlatformIncentivized, InMobiInterstitial.InterstitialAdListener
{
    /**
     * The most recently constructed instance. The ad's listener is the instance that posted the
     * UI-thread task, however many were constructed before it runs.
     */
    private static InMobiPlatformIncentivized s_instance = null;
    /**
     * Null until set_generic_delegate runs. The InMobi callbacks check it before use, but the two
     * reward handlers call it directly, so a delegate must be set before a reward arrives.
     */
    private GenericIncentivizedDelegate m_generic_delegate = null;
    /**
     * Stays null until the constructor's UI-thread task runs; it is never replaced afterwards.
     */
    private InMobiInterstitial m_incentivized = null;

    /**
     * Sent with every Unity event and put into the reward JSON; show overwrites it, so events
     * after a showing carry that showing's alias.
     */
    private String m_placement_alias = "";

    public InMobiPlatformIncentivized(String placement_alias, final String placement_id)
    {
        s_instance = this;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // If the id cannot be parsed, the fallback is 0. For example, "abc" or a null id
                // makes Long.valueOf throw NumberFormatException, the error is logged, and the
                // InMobi object is still built with id 0.
                long id = 0;
                try
                {
                    id = Long.valueOf(placement_id);
                }
                catch (NumberFormatException e)
                {
                    Logger.log(Logger.LOG_LEVEL.ERROR, "InMobiPlatformIncentivized placement_id was invalid");
                }
                
                // InMobiPlatformIncentivized.this is needed because plain "this" here would be the
                // Runnable, not the listener.
                m_incentivized = new InMobiInterstitial(NativeUtilities.get_activity(), id, InMobiPlatformIncentivized.this);
            }
        });

        // Runs on the calling thread right away, before the posted task has necessarily created
        // the ad object.
        m_placement_alias = placement_alias;
    }

    private static InMobiPlatformIncentivized instance() { return s_instance; }

    // Generic Incentivized Adapter functionality
    @Override
    public void set_generic_delegate(GenericIncentivizedDelegate delegate) { m_generic_delegate = delegate; }

    @Override
    public void load()
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "InMobiPlatformIncentivized incentivized load");
        // InMobi calls are made on the UI thread. The task dereferences m_incentivized, so load
        // must not run before the constructor's task.
        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_incentivized.load();
            }
        });
    }

    @Override
    public void show(String placement_alias)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "InMobiPlatformIncentivized incentivized show");

        // Stored before posting, so the displayed, clicked and dismissed events and any reward
        // JSON from this showing use the new alias.
        m_placement_alias = placement_alias;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A not-ready ad is only logged; neither Unity nor the delegate hears about the
                // failed show.
                if(m_incentivized.isReady())
                {
                    m_incentivized.show();
                }
                else
                {
                    Logger.log(Logger.LOG_LEVEL.ERROR, "InMobiPlatformIncentivized was shown without being loaded");
                }
            }
        });

    }

    @Override
    public boolean has_loaded()
    {
        // Covers the window before the constructor's UI-thread task has created the ad, reporting
        // not loaded instead of throwing.
        if (m_incentivized != null)
        {
            return m_incentivized.isReady();
        }
        else
        {
            return false;
        }
    }

    @Override
    public void invalidate() {}

    @Override
    public void incentivized_on_application_resume()
    {
        // Reports a close to the delegate whenever the app resumes, with no Unity event and no
        // check that an ad is showing.
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformIncentivized incentivized_on_application_resume; closing ad");
        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_closed(this);
        }
    }

    @Override
    public String get_placement_alias() { return m_placement_alias; }

    public void handle_reward_failure(String fail_type)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCInMobiAndroid reward failed : " + fail_type);

        // For alias "level_end" and fail_type "Invalid Reward Amount", the map serialises to a
        // JSON object with GC_PROVIDER_NAME "InMobi", GC_PLACEMENT_ALIAS "level_end" and
        // REWARD_FAILED_MESSAGE "Invalid Reward Amount", in HashMap key order.
        HashMap<String, String> parameter_map = new HashMap<>();
        parameter_map.put("GC_PROVIDER_NAME", "InMobi");
        parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        parameter_map.put("REWARD_FAILED_MESSAGE", fail_type);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        final String json = gson.toJson(parameter_map);

        // Unity and the delegate receive the identical JSON string.
        GCInMobiAndroid.fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", json);
        m_generic_delegate.incentivized_reward_failed(this, json);
    }

    public void handle_reward_success(int amount)
    {
        // An amount of 25 becomes the string "25", which is logged and stored under REWARD_AMOUNT.
        String final_amount_string = String.valueOf(amount);

        Logger.log(Logger.LOG_LEVEL.DEBUG, "GCInMobiAndroid reward succeeded : " + final_amount_string);

        HashMap<String, String> parameter_map = new HashMap<>();
        parameter_map.put("GC_PROVIDER_NAME", "InMobi");
        parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
        parameter_map.put("REWARD_AMOUNT", final_amount_string);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        final String json = gson.toJson(parameter_map);


        GCInMobiAndroid.fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
        m_generic_delegate.incentivized_reward_earned(this, json);
    }

    //InMobi delegates
    private boolean m_has_clicked_incentivized = false;

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformIncentivized onAdLoadSucceeded (ad loaded)");
        // The Unity event fires even when no delegate is set; only the delegate call is guarded.
        GCInMobiAndroid.fire_unity_event("track_incentivized_loaded_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_loaded(this);
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status)
    {
        // The failure reason reaches only the log; Unity and the delegate get just the alias or
        // the adapter.
        Logger.log(Logger.LOG_LEVEL.WARNING,"InMobiPlatformIncentivized onAdLoadFailed ERROR: " + status.getMessage());
        GCInMobiAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_failed_to_load(this);
        }
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformIncentivized onAdDisplayed (show)");
        GCInMobiAndroid.fire_unity_event("track_incentivized_displayed_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_shown(this);
        }
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformIncentivized onAdDismissed");

        // The dismissal of a clicked showing skips the Unity event but still notifies the
        // delegate. The flag is cleared for the next showing.
        if (!m_has_clicked_incentivized)
        {
            GCInMobiAndroid.fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias);
        }
        m_has_clicked_incentivized = false;

        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_closed(this);
        }
    }

    @Override
    public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> interaction_info)
    {
        // Set before the events fire and cleared only in onAdDismissed, so every later dismissal
        // in the same showing is treated as clicked.
        m_has_clicked_incentivized = true;

        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformIncentivized onAdInteraction (click)");
        GCInMobiAndroid.fire_unity_event("track_incentivized_clicked_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_clicked(this);
        }
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformIncentivized onUserLeftApplication");
        // Forwarded only to the delegate; no Unity event is fired for leaving the app.
        if (m_generic_delegate != null)
        {
            m_generic_delegate.incentivized_left_application(this);
        }
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> reward_info)
    {

        // any reward > 0 should be awarded.

        if(reward_info != null && reward_info.containsKey("REWARD_AMOUNT"))
        {
            // 0 doubles as the failure marker. "25" parses to a success of 25. "0" or "-3" fail as
            // "Invalid Reward Amount". "abc", or a null value under the key, throws
            // NumberFormatException, is logged, leaves 0, and so also fails as "Invalid Reward
            // Amount".
            int reward_amount = 0;

            try
            {
                reward_amount = Integer.parseInt((String)reward_info.get("REWARD_AMOUNT"));
            }
            catch (NumberFormatException e)
            {
                Logger.log(Logger.LOG_LEVEL.ERROR, "CustomIncentivizedInMobi reward not parsable.");
            }

            if (reward_amount <= 0)
            {
                handle_reward_failure("Invalid Reward Amount");
            }
            else
            {
                handle_reward_success(reward_amount);
            }

        }
        else
        {
            // A null map or a map without the REWARD_AMOUNT key lands here.
            handle_reward_failure("Invalid Reward Data Structure");
        }
    }
}
