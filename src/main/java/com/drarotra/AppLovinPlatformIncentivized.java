/*
 * Drives one AppLovin incentivized interstitial and turns its SDK callbacks into Unity events and
 * calls on a generic delegate. load preloads unless an ad is already ready; if one is ready, it
 * reports loaded at once through adReceived. show then registers this object for every listener
 * role. During a showing, videoPlaybackEnded and the reward listener callbacks store completion,
 * verification and amount in fields, and adHidden turns them into one grant or failure through
 * determine_reward before resetting the flags. Rejection callbacks report a failure immediately
 * instead of waiting for the close.
 */
package com.drarotra;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AppLovinPlatformIncentivized
	implements
		AppLovinAdClickListener,
		AppLovinAdDisplayListener,
		AppLovinAdLoadListener,
		AppLovinAdRewardListener,
		AppLovinAdVideoPlaybackListener,
		GenericIncentivizedAdapter,
		PlatformIncentivized
{
	/* Member fields */
	// Delegates
	private GenericIncentivizedDelegate m_generic_delegate = null;

	// Placements
	private AppLovinIncentivizedInterstitial m_video_placement = null;
	/**
	 * Sent in every Unity event and reward JSON; show replaces it, so the events of a showing
	 * carry the alias it was shown with.
	 */
	private String m_placement_alias = "";

	// Last completed AdCommon variables
	private float m_last_reward_amount = 6.0f;
	/**
	 * The two flags below are set during a showing by the playback and reward callbacks, read by
	 * determine_reward and cleared by adHidden.
	 */
	private boolean m_last_video_completed = false;
	private boolean m_last_video_reward_verified = false;

	/**
	 * Set by adClicked, so the dismissal of a clicked showing fires no dismissed event. adHidden
	 * clears it for the next showing.
	 */
	private boolean m_has_clicked_interstitial = false;

	/* Member functions */
	public AppLovinPlatformIncentivized(String placement_alias)
	{
		// Created once with the activity current at construction; load and show reuse this object.
		m_video_placement = AppLovinIncentivizedInterstitial.create(NativeUtilities.get_activity());
		m_placement_alias = placement_alias;
	}

	/* Protocol methods */
	// PlatformIncentivized protocol methods
	@Override
	public void set_generic_delegate(GenericIncentivizedDelegate generic_delegate)
	{
		m_generic_delegate = generic_delegate;
	}

	@Override
	public void load()
	{
		if (!has_loaded())
		{
			// The result arrives later at adReceived or failedToReceiveAd, because this object is
			// passed as the load listener.
			m_video_placement.preload(this);
		}
		else
		{
			// The incentivized is already loaded, so report it as loaded right away
			adReceived(null);
		}
	}

	@Override
	public void show(String placement_alias)
	{
		if (!has_loaded())
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "AppLovinPlatformIncentivized was shown without being loaded");
		}
		else
		{
			m_placement_alias = placement_alias;

			// This object is passed for every listener argument, so reward, playback, display and
			// click callbacks for this showing all come back here.
			m_video_placement.show(NativeUtilities.get_activity(), this, this, this, this);
		}
	}

	@Override
	public boolean has_loaded()
	{
		return m_video_placement != null ? m_video_placement.isAdReadyToDisplay() : false;
	}

	@Override
	public void invalidate()
	{
	}

	@Override
	public void incentivized_on_application_resume()
	{
		// NO-OP
	}

	@Override
	public String get_placement_alias()
	{
		return m_placement_alias;
	}

	// Member functions

	public void determine_reward()
	{
		// Grants only when all three conditions hold, and the float is truncated toward zero, so a
		// verified 2.7 grants 2. Otherwise the first failing check names the failure: a completed
		// but unverified video reports UNVERIFIED even when the amount is also zero.
		if (m_last_video_completed && m_last_video_reward_verified && m_last_reward_amount > 0)
		{
			handle_reward_success((int)m_last_reward_amount);
		}
        else
		{
			String fail_type = "UNKNOWN";
			if (!m_last_video_completed)
			{
				fail_type = "INCOMPLETE";
			}
			else if (!m_last_video_reward_verified)
			{
				fail_type = "UNVERIFIED";
			}
			else if (m_last_reward_amount <= 0)
			{
				fail_type = "NOREWARD";
			}
			handle_reward_failure(fail_type);
        }
	}
	
	@Override
	public void adReceived(AppLovinAd ad)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin incentivized loaded.");
		// The Unity event fires even when no delegate is set; only the delegate call is guarded.
		GCAppLovinAndroid.fire_unity_event("track_incentivized_loaded_listener", m_placement_alias);

		if (m_generic_delegate != null)
		{
			m_generic_delegate.incentivized_loaded(this);
		}
	}

	@Override
	public void failedToReceiveAd(int errorCode)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin incentivized failed to load. Exception: " + errorCode);
		GCAppLovinAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);

		if (m_generic_delegate != null)
		{
			m_generic_delegate.incentivized_failed_to_load(this);
		}
	}

	@Override
	public void adClicked(AppLovinAd ad)
	{
		m_has_clicked_interstitial = true;
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin incentivized clicked.");
		GCAppLovinAndroid.fire_unity_event("track_incentivized_clicked_listener", m_placement_alias);

		if (m_generic_delegate != null)
		{
			m_generic_delegate.incentivized_clicked(this);
		}
	}

	@Override
	public void adDisplayed(AppLovinAd ad)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin incentivized shown.");
		GCAppLovinAndroid.fire_unity_event("track_incentivized_displayed_listener", m_placement_alias);

		if (m_generic_delegate != null)
		{
			m_generic_delegate.incentivized_shown(this);
		}
	}

	@Override
	public void adHidden(AppLovinAd ad)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin incentivized dismissed.");
		// Must run before the flags are reset below, because it reads them; the reward outcome is
		// therefore reported before the dismissed and closed events.
		determine_reward();

		// Reset all bool variables so next incentivized is allowing for new reward info
		m_last_video_completed = false;
		m_last_video_reward_verified = false;

		if (!m_has_clicked_interstitial)
		{
			GCAppLovinAndroid.fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias);
		}
		m_has_clicked_interstitial = false;

		if (m_generic_delegate != null)
		{
			m_generic_delegate.incentivized_closed(this);
		}
	}

	public void handle_reward_failure(String fail_type)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin reward failed : " + fail_type);

		// Packs provider, alias and reason into one JSON object of string keys and string values,
		// for example REWARD_FAILED_MESSAGE set to INCOMPLETE; key order is left to the HashMap.
		HashMap<String, String> parameter_map = new HashMap<String, String>();
		parameter_map.put("GC_PROVIDER_NAME", "AppLovin");
 		parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
		parameter_map.put("REWARD_FAILED_MESSAGE", fail_type);
		Gson gson = new Gson();
		String json = gson.toJson(parameter_map);

		GCAppLovinAndroid.fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", json);
		// Called without a null check, so a delegate must be set before any reward outcome
		// arrives.
		m_generic_delegate.incentivized_reward_failed(this, json);
	}

	public void handle_reward_success(int amount)
	{
	    String final_amount_string = String.valueOf(amount);
	    Logger.log(Logger.LOG_LEVEL.DEBUG, "GCAppLovinAndroid reward succeeded reward delta: " + final_amount_string);

	    HashMap<String, String> parameter_map = new HashMap<String, String>();
	    parameter_map.put("GC_PROVIDER_NAME", "AppLovin");
 	    parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
	    parameter_map.put("REWARD_AMOUNT", final_amount_string);
	    Gson gson = new Gson();
	    String json = gson.toJson(parameter_map);

	    GCAppLovinAndroid.fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
	    m_generic_delegate.incentivized_reward_earned(this, json);
	}

	@Override
	public void videoPlaybackBegan(AppLovinAd ad)
	{
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percent_watched, boolean video_completed)
	{
		// Only the completed flag is kept; a partial view, such as 80 percent with completed
		// false, leads determine_reward to INCOMPLETE.
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AppLovin videoPlaybackEnded percentwatched: " + String.valueOf(percent_watched) +
																							   " completed: " + video_completed);

		// Save completed state to compare at close
		m_last_video_completed = video_completed;
	}

	@Override
	public void userDeclinedToViewAd(AppLovinAd ad)
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AppLovin userDeclinedToViewAd");

		m_last_video_reward_verified = false;
		// Reports a failure at once; verification is now false, so if adHidden follows,
		// determine_reward reports a further failure for the same showing.
		handle_reward_failure("userDeclinedToViewAd");
	}

	@Override
	public void userOverQuota(AppLovinAd ad, Map reward_parameters)
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AppLovin userOverQuota");

		m_last_video_reward_verified = false;
		handle_reward_failure("userOverQuota");
	}

	@Override
	public void userRewardRejected(AppLovinAd ad, Map reward_parameters)
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AppLovin userRewardRejected");

		m_last_video_reward_verified = false;
		handle_reward_failure("userRewardRejected");
	}

	@Override
	public void userRewardVerified(AppLovinAd ad, Map reward_parameters)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin userRewardVerified reward delta: " + reward_parameters.toString());

		if (reward_parameters.containsKey("amount"))
		{
		    // The value is cast to String and parsed as a float, so "5" gives 5.0. Without the
		    // key, the earlier amount stays, because adHidden never resets it; the first such
		    // showing uses the initial 6.
		    m_last_reward_amount = Float.parseFloat((String)reward_parameters.get("amount")); 
		}

		// Verification alone grants nothing; the grant waits for adHidden, which also needs the
		// completed flag from videoPlaybackEnded.
		m_last_video_reward_verified = true;
	}

	@Override
	public void validationRequestFailed(AppLovinAd ad, int error_code)
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AppLovin validationRequestFailed:" + error_code);

		m_last_video_reward_verified = false;
		// The error code is appended to the reason, so a code of -1 gives
		// validationRequestFailed:-1.
		handle_reward_failure("validationRequestFailed:" + error_code);
	}
}
