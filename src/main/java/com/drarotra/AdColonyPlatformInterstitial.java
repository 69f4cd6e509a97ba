/*
 * Wraps one AdColony interstitial video zone and mirrors its load, show and close to Unity events
 * through GCAdColonyAndroid and to the generic delegate. load builds the ad object and reports its
 * readiness at once. show checks readiness again before playing, and AdColony callbacks report the
 * start and the finished attempt. show uses the ad object directly, so load must run first, and
 * the delegate must be set before either.
 */
package com.drarotra;

import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyPlatformInterstitial implements GenericInterstitialAdapter, PlatformInterstitial, AdColonyAdAvailabilityListener, AdColonyAdListener{
	private GenericInterstitialDelegate m_generic_delegate = null;
	/**
	 * Null until load; has_cached guards for that, but show does not.
	 */
	private AdColonyVideoAd m_interstitial_placement = null;
	private String  m_zone_id = "";
	private String m_placement_alias = "";
	
	public AdColonyPlatformInterstitial(String placement_alias,String zone_id){
		m_zone_id = zone_id;
		m_placement_alias = placement_alias;
	}
	
	@Override
	public void load() {
		// Each load replaces the ad object and reads isReady straight away, so the delegate hears
		// loaded or failed before load returns.
		m_interstitial_placement = new AdColonyVideoAd(m_zone_id);
		m_interstitial_placement.withListener(this);
		if(!this.m_interstitial_placement.isReady()){
			GCAdColonyAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);
			m_generic_delegate.interstitial_failed_to_load(this);
		}
		else{
			GCAdColonyAndroid.fire_unity_event("track_interstitial_loaded_listener", m_placement_alias);
			m_generic_delegate.interstitial_loaded(this);
		}
	}

	public void show(String placement_alias){
		// The alias is stored first, so a not-ready failure event also carries the new alias.
		m_placement_alias = placement_alias;
		if(!this.m_interstitial_placement.isReady()){
			GCAdColonyAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);
			m_generic_delegate.interstitial_failed_to_load(this);
			return;
		}
		// The delegate hears shown from onAdColonyAdStarted.
		m_interstitial_placement.show();
	}
	
	@Override
	public boolean has_cached() {
		return m_interstitial_placement != null?m_interstitial_placement.isReady():false;
	}

	@Override
	public void invalidate() {
		
	}
	
	@Override
	public void set_generic_delegate(GenericInterstitialDelegate delegate) {
		m_generic_delegate = delegate;
	}

	@Override
	public void interstitial_on_application_resume() {

	}

	@Override
	public String get_placement_alias() {
		return m_placement_alias;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		GCAdColonyAndroid.fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias);
		m_generic_delegate.interstitial_closed(this);
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		GCAdColonyAndroid.fire_unity_event("track_interstitial_displayed_listener", m_placement_alias);
		m_generic_delegate.interstitial_shown(this);
	}

}
