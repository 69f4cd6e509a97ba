/*
 * Adapts Chartboost rewarded video for one placement id to the generic incentivized interfaces and
 * reports to Unity events and a generic delegate. Chartboost results come back through a shared
 * SDK delegate that hands this object callbacks tagged with a placement id, so load registers with
 * it and each callback ignores other ids. load reports loaded directly when a video is already
 * cached and otherwise asks Chartboost to cache one; a close or a failed load removes the
 * registration. A reward callback grants positive amounts at once and reports other amounts as a
 * failure.
 */
package com.drarotra;

import com.chartboost.sdk.Chartboost;
import com.google.gson.Gson;

import java.util.HashMap;

public class ChartboostPlatformIncentivized
	implements
		GCChartboostIncentivizedDelegate,
		GenericIncentivizedAdapter,
		PlatformIncentivized
{

	/* Member fields */
	// Delegates
	private GenericIncentivizedDelegate m_generic_delegate = null;

	// Placement
	private String m_placement_id = "";
	/**
	 * Sent in Unity events; show replaces it even when the show fails.
	 */
	private String m_placement_alias = "";

	private boolean m_has_clicked_incentivized = false;

	/* Member functions */
	public ChartboostPlatformIncentivized(String placement_alias, String placement_id)
	{
		m_placement_id = placement_id;
		m_placement_alias = placement_alias;
	}

	@Override
	public void invalidate()
	{
	}

	/* Protocol methods */
	// PlatformIncentivized protocol methods
	@Override
	public void load()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostPlatformIncentivized load");
		// Registers on every load, so callbacks for this placement id reach this object until
		// incentivized_closed or incentivized_failed_to_load removes the registration.
		GCChartboostAndroid.chartboost_sdk_delegate().add_generic_delegate(this);

		if (has_loaded())
		{
			// On the cached path only the delegate hears of the load; the Unity loaded event fires
			// only from incentivized_loaded after a fresh cache.
			Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostPlatformIncentivized had a cached incentivized");
			// If we already have one cached, just say that it's loaded
			if (m_generic_delegate != null)
			{
				m_generic_delegate.incentivized_loaded(this);
			}
		}
		else
		{
			// The result arrives later through incentivized_loaded or incentivized_failed_to_load,
			// filtered by placement id.
			Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostPlatformIncentivized had no cached incentivized; caching");
			// Cache a new rewarded video
			Chartboost.cacheRewardedVideo(m_placement_id);
		}
	}

	@Override
	public void set_generic_delegate(GenericIncentivizedDelegate generic_delegate)
	{
		m_generic_delegate = generic_delegate;
	}

	@Override
	public void show(String placement_alias)
	{
		// Updated before the readiness check, so the failure events of an unready show also carry
		// the new alias.
		m_placement_alias = placement_alias;

		if (has_loaded())
		{
			Chartboost.showRewardedVideo(m_placement_id);
		}
		else
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "ChartboostPlatformIncentivized was shown without being loaded");

			GCChartboostAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);

			if (m_generic_delegate != null)
			{
				m_generic_delegate.incentivized_failed_to_load(this);
			}
		}
	}

	@Override
	public boolean has_loaded()
	{
		// Chartboost is asked on every call, per placement id; nothing is stored here.
		return Chartboost.hasRewardedVideo(m_placement_id);
	}

	@Override
	public void incentivized_on_application_resume()
	{
	}

	@Override
	public String get_placement_alias()
	{
		return m_placement_alias;
	}

	/* Reward handling */
	public void handle_reward_failure(String fail_type)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCChartboostAndroid reward failed : " + fail_type);

		HashMap<String, String> parameter_map = new HashMap<String, String>();
		parameter_map.put("GC_PROVIDER_NAME", "Chartboost");
		parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
		parameter_map.put("REWARD_FAILED_MESSAGE", fail_type);
		Gson gson = new Gson();
		String json = gson.toJson(parameter_map);

		GCChartboostAndroid.fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", json);
		// Called without a null check, like the delegate callbacks below, so a delegate must be
		// set before Chartboost reports anything for this placement.
		m_generic_delegate.incentivized_reward_failed(this, json);
	}

	public void handle_reward_success(int amount)
	{
	    String final_amount_string = String.valueOf(amount);
	    Logger.log(Logger.LOG_LEVEL.DEBUG, "GCChartboostAndroid reward succeeded : " + final_amount_string);

	    HashMap<String, String> parameter_map = new HashMap<String, String>();
	    parameter_map.put("GC_PROVIDER_NAME", "Chartboost");
	    parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
	    parameter_map.put("REWARD_AMOUNT", final_amount_string);
	    Gson gson = new Gson();
	    String json = gson.toJson(parameter_map);

	    GCChartboostAndroid.fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
	    m_generic_delegate.incentivized_reward_earned(this, json);
	}

	/*-----------------------------------------
	Chartboost Delegate
	-----------------------------------------*/
	//-- Reward Callbacks --
    @Override
    public void incentivized_clicked(String placement_id) {
		// The shared delegate may pass ids of other placements; only an exact match is handled,
		// and a null id never matches.
		if (m_placement_id.equals(placement_id))
		{
			m_has_clicked_incentivized = true;
			GCChartboostAndroid.fire_unity_event("track_incentivized_clicked_listener", m_placement_alias);
			GCAdCommon.automation_log_ad_info("Chartboost", m_placement_alias, "Clicked", "Incentivized");
			m_generic_delegate.incentivized_clicked(this);
		}
    }

    @Override
    public void incentivized_closed(String placement_id) {
		if (m_placement_id.equals(placement_id))
		{
			// Removes the registration before notifying, so later callbacks for this id stop
			// reaching this object until the next load.
			GCChartboostAndroid.chartboost_sdk_delegate().remove_generic_delegate(this);
			// A clicked showing sends no dismissed event. The flag is cleared for the next showing.
			if (!m_has_clicked_incentivized)
			{
				GCChartboostAndroid.fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias);
			}
			m_has_clicked_incentivized = false;
			GCAdCommon.automation_log_ad_info("Chartboost", m_placement_alias, "Dismissed", "Incentivized");
			m_generic_delegate.incentivized_closed(this);
		}
    }

    @Override
    public void incentivized_failed_to_load(String placement_id) {
		if (m_placement_id.equals(placement_id))
		{
			GCChartboostAndroid.chartboost_sdk_delegate().remove_generic_delegate(this);
			GCChartboostAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);
			m_generic_delegate.incentivized_failed_to_load(this);
		}
    }

    @Override
    public void incentivized_loaded(String placement_id) {
		if (m_placement_id.equals(placement_id))
		{
			GCChartboostAndroid.fire_unity_event("track_incentivized_loaded_listener", m_placement_alias);
			GCAdCommon.automation_log_ad_info("Chartboost", m_placement_alias, "Loaded", "Incentivized");
			m_generic_delegate.incentivized_loaded(this);
		}
    }

    @Override
    public void incentivized_shown(String placement_id) {
		if (m_placement_id.equals(placement_id))
		{
			GCChartboostAndroid.fire_unity_event("track_incentivized_displayed_listener", m_placement_alias);
			GCAdCommon.automation_log_ad_info("Chartboost", m_placement_alias, "Displayed", "Incentivized");
			m_generic_delegate.incentivized_shown(this);
		}
    }

    @Override
    public void incentivized_reward_earned(String placement_id, int amount)
    {
		if (m_placement_id.equals(placement_id))
		{
			// Chartboost supplies an int amount; zero or a negative amount reports the reason No
			// Reward instead of a grant.
			if(amount > 0)
			{
				// Unlike the AppLovin incentivized class, which waits for adHidden, the grant here
				// happens as soon as this callback arrives.
				handle_reward_success(amount);
			}
			else
			{
				handle_reward_failure("No Reward");
			}
		}
    }
}
