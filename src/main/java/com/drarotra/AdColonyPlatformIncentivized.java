/*
 * Wraps one AdColony rewarded-video zone and reports its lifecycle twice: as a named Unity event
 * through GCAdColonyAndroid and as a call on the generic delegate. load builds the ad object and
 * reports loaded or failed at once from its ready state, and show checks readiness again before
 * playing. AdColony callbacks then report shown, closed and the reward outcome, with the reward
 * sorted into success or a failure reason. set_generic_delegate must come before load, show or any
 * callback, because every delegate call uses the field directly.
 */
package com.drarotra;

import com.google.gson.Gson;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.HashMap;

public class AdColonyPlatformIncentivized implements GenericIncentivizedAdapter, PlatformIncentivized, AdColonyAdListener, AdColonyV4VCListener{
	/**
	 * Set only by set_generic_delegate and used with no null check, so it must be set before any
	 * report is sent.
	 */
	private GenericIncentivizedDelegate m_generic_delegate = null;
	/**
	 * Null until load runs, and each load replaces it, so has_loaded is false before the first
	 * load.
	 */
	private AdColonyV4VCAd m_video_placement = null;
	private String  m_zone_id = "";
	/**
	 * Tags every Unity event and reward JSON; show overwrites it, so later callbacks report the
	 * alias of the most recent show.
	 */
	private String m_placement_alias = "";
	public AdColonyPlatformIncentivized(String placement_alias, String zone_id){
		m_zone_id = zone_id;
		m_placement_alias = placement_alias;
	}
	
	@Override
	public void load() {
		// Readiness is read right after the object is built, so the load result is reported within
		// this call rather than from a later callback.
		m_video_placement = new AdColonyV4VCAd(m_zone_id);
		m_video_placement.withListener(this);
		if(!has_loaded()){
			GCAdColonyAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);
			m_generic_delegate.incentivized_failed_to_load(this);
		}
		else{
			GCAdColonyAndroid.fire_unity_event("track_incentivized_loaded_listener", m_placement_alias);
			m_generic_delegate.incentivized_loaded(this);
		}
		
	}
	
	public void show(String placement_alias){
		// The alias is stored before the readiness check, so even the failure event carries the
		// alias just passed in.
		m_placement_alias = placement_alias;
		if(!has_loaded()){
			GCAdColonyAndroid.fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias);
			m_generic_delegate.incentivized_failed_to_load(this);
			return;
		}
		// The V4VC listener is registered only around a show. It is removed after the first reward
		// callback and in invalidate. The delegate hears shown from onAdColonyAdStarted.
		AdColony.addV4VCListener(this);
		m_video_placement.show();
			
	}

	@Override
	public boolean has_loaded() {
		// Before load there is no ad object, so this reports false instead of asking AdColony.
		return m_video_placement!=null?m_video_placement.isReady():false;
	}

	@Override
	public void invalidate() {
		AdColony.removeV4VCListener(this);
	}
	
	@Override
	public void set_generic_delegate(GenericIncentivizedDelegate delegate) {
		m_generic_delegate = delegate;
	}

	@Override
	public String get_placement_alias() {
		return m_placement_alias;
	}

	@Override
	public void incentivized_on_application_resume() {
		
	}
	
	/**
	 * The JSON has three keys, for example
	 * {"GC_PROVIDER_NAME":"AdColony","GC_PLACEMENT_ALIAS":alias,"REWARD_FAILED_MESSAGE":"INCOMPLETE"},
	 * and the same string goes to Unity and to the delegate; HashMap does not fix the key order.
	 */
	public void handle_reward_failure(String fail_type){
		   Logger.log(Logger.LOG_LEVEL.DEBUG, "GCAdColonyAndroid reward failed : " + fail_type);
		   HashMap<String,String> parameter_map = new HashMap<String,String>();
		   parameter_map.put("GC_PROVIDER_NAME","AdColony");
		   parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
		   parameter_map.put("REWARD_FAILED_MESSAGE", fail_type);
		   Gson gson = new Gson(); 
		   String json = gson.toJson(parameter_map);
		   GCAdColonyAndroid.fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", json);
		   m_generic_delegate.incentivized_reward_failed(this, json);
	}
	
	public void handle_reward_success(int amount){
		   // The amount travels as text, so a reward of 5 appears as "REWARD_AMOUNT":"5".
		   String final_amount_string = String.valueOf(amount);
		   Logger.log(Logger.LOG_LEVEL.DEBUG, "GCAdColonyAndroid reward succeeded : " + final_amount_string);
		   HashMap<String,String> parameter_map = new HashMap<String,String>();
		   parameter_map.put("GC_PROVIDER_NAME","AdColony");
		   parameter_map.put("GC_PLACEMENT_ALIAS", m_placement_alias);
		   parameter_map.put("REWARD_AMOUNT", final_amount_string);
		   Gson gson = new Gson(); 
		   String json = gson.toJson(parameter_map);
		   GCAdColonyAndroid.fire_unity_event_with_json("track_incentivized_reward_granted_listener", json);
		   m_generic_delegate.incentivized_reward_earned(this, json);
	}
	
	/**
	 * Success needs an unskipped video, a successful reward and an amount above zero. On failure
	 * the first failing check names the reason, so a skipped video with an unsuccessful reward
	 * reports "INCOMPLETE", not "UNVERIFIED".
	 */
	public void determine_reward(AdColonyV4VCReward reward_handler){
		if (!m_video_placement.skipped()  && reward_handler.success() && reward_handler.amount() > 0 ){
			handle_reward_success(reward_handler.amount());
		   
		}
		else{
			String fail_type = "UNKNOWN";
			if(m_video_placement.skipped()){
				fail_type = "INCOMPLETE";
			}
			else if(!reward_handler.success()){
				fail_type = "UNVERIFIED";
			}
			else if(reward_handler.amount() <= 0){
				fail_type = "NOREWARD";
			}
			handle_reward_failure(fail_type);
		}
	}
	
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward_handler) {
		determine_reward(reward_handler);
		// The listener added in show is removed after the first reward, so each show yields one
		// reward report.
		AdColony.removeV4VCListener(this);
	}



	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// Fires on every finished attempt, whatever the reward result, and it arrives apart from
		// the reward callback.
		GCAdColonyAndroid.fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias);
		this.m_generic_delegate.incentivized_closed(this);
	}

	public void onAdColonyAdStarted(AdColonyAd ad) {
		GCAdColonyAndroid.fire_unity_event("track_incentivized_displayed_listener", m_placement_alias);
		this.m_generic_delegate.incentivized_shown(this);
	}

}
