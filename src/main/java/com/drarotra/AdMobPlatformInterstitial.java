/*
 * Adapts a Google Mobile Ads interstitial to the generic interstitial interfaces, acting as its
 * own AdListener. load starts an asynchronous request, and the SDK callbacks report loaded,
 * failed, opened, left-application and closed as Unity events through GCAdMobAndroid and, when a
 * delegate is set, as delegate calls. A click sets a flag so the close that follows it sends no
 * dismissed event. Test mode adds this device's hashed id to a request builder that every later
 * load reuses.
 */
package com.drarotra;

import android.provider.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobPlatformInterstitial extends AdListener implements GenericInterstitialAdapter,
		PlatformInterstitial
{
	/**
	 * Built in the constructor and never replaced, so one ad unit id serves every load.
	 */
	private InterstitialAd m_interstitial = null;
	private GenericInterstitialDelegate m_generic_interstitial_delegate = null;
	/**
	 * Shared by all loads, so a test device added once stays on every later request.
	 */
	private AdRequest.Builder m_adrequest_builder = new AdRequest.Builder();
	private String m_placement_alias = "";
	/**
	 * True from a click until the next onAdClosed.
	 */
	private boolean m_has_clicked_interstitial = false;

	public AdMobPlatformInterstitial(String app_id_interstitial, String placement_alias)
	{
		// Uses the application context of the current activity, so an activity must exist when
		// this object is built.
		m_interstitial = new InterstitialAd(NativeUtilities.get_activity().getApplicationContext());
		m_interstitial.setAdUnitId(app_id_interstitial);
		m_interstitial.setAdListener(this);
		m_placement_alias = placement_alias;
	}

	public AdMobPlatformInterstitial(String app_id_interstitial, String placement_alias, boolean test_mode)
	{
		m_interstitial = new InterstitialAd(NativeUtilities.get_activity().getApplicationContext());
		m_interstitial.setAdUnitId(app_id_interstitial);
		m_interstitial.setAdListener(this);
		m_placement_alias = placement_alias;

		if(test_mode)
		{
			enable_test_mode();
		}
	}

	/**
	 * Only affects requests built after it runs, because the builder is read in load. Without an
	 * Android id it logs and leaves the builder unchanged.
	 */
	public void enable_test_mode()
	{
		final String android_id = Settings.Secure.getString(NativeUtilities.get_activity().getContentResolver(), Settings.Secure.ANDROID_ID);

		if(android_id == null)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "AdMobPlatformInterstitial: Failed to get android_id, which is required for enabling test mode!");
		}
		else
		{
			// The test device id is the upper-cased MD5 of the Android id.
			final String md5_hash = CryptoUtilities.md5_string(android_id).toUpperCase();
			Logger.log(Logger.LOG_LEVEL.DEBUG, String.format("AdMobPlatformInterstitial: Enabling test mode, android_id: %s, md5 hash: %s", android_id,  md5_hash));
			m_adrequest_builder.addTestDevice(md5_hash);
		}
	}

	/**
	 * Same test as has_cached: false before any ad object exists, and otherwise the SDK's loaded
	 * state.
	 */
	public boolean is_cached()
	{
		return null == m_interstitial ? false : m_interstitial.isLoaded();
	}

	@Override
	public void load()
	{
		// Asynchronous; the outcome arrives later in onAdLoaded or onAdFailedToLoad.
		m_interstitial.loadAd(m_adrequest_builder.build());
	}

	@Override
	public void show(String placement_alias) {
		// The alias is stored before showing, so the open, click and close events of this showing
		// carry it.
		m_placement_alias = placement_alias;
		m_interstitial.show();
	}

	public boolean has_cached() {
		return null != m_interstitial ? m_interstitial.isLoaded() : false;
	}

	@Override
	public void invalidate() {
		
	}
	
	@Override
	public void set_generic_delegate(GenericInterstitialDelegate delegate) {
		m_generic_interstitial_delegate = delegate;
	}

	@Override
	public String get_placement_alias()	{
		return m_placement_alias;
	}
	
	@Override
	public void interstitial_on_application_resume() {
		
	}

	@Override
	public void onAdClosed() {
		Logger.log(Logger.LOG_LEVEL.VERBOSE,"AdMobPlatformInterstitial: onAdClosed");
		// The flag is set only in onAdLeftApplication. The close of a clicked showing skips the
		// dismissed event, and the flag is cleared for the next showing.
		if(!m_has_clicked_interstitial)
		{
			GCAdMobAndroid.instance().fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias);	
		}
		m_has_clicked_interstitial = false;
		if(null != m_generic_interstitial_delegate)
		{
			m_generic_interstitial_delegate.interstitial_closed(this);	
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// The numeric error code is turned into readable text for the log only; Unity and the
		// delegate get no reason.
		Logger.log(Logger.LOG_LEVEL.DEBUG,"AdMobPlatformInterstitial: onAdFailedToLoad with errorCode: " + GCAdMobAndroid.adrequest_error_code_to_string(errorCode));
		GCAdMobAndroid.instance().fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);
		if(null != m_generic_interstitial_delegate)
		{
			m_generic_interstitial_delegate.interstitial_failed_to_load(this);	
		}
	}

	@Override
	public void onAdLeftApplication() {
		// The flag is set before the events so the later onAdClosed knows this showing was
		// clicked.
		m_has_clicked_interstitial = true;
		Logger.log(Logger.LOG_LEVEL.VERBOSE,"AdMobPlatformInterstitial: onAdLeftApplication");
		GCAdMobAndroid.instance().fire_unity_event("track_interstitial_clicked_listener", m_placement_alias);
		if(null != m_generic_interstitial_delegate)
		{
			m_generic_interstitial_delegate.interstitial_left_application(this);	
		}
	}

	@Override
	public void onAdLoaded() {
		Logger.log(Logger.LOG_LEVEL.VERBOSE,"AdMobPlatformInterstitial: onAdLoaded");
		GCAdMobAndroid.instance().fire_unity_event("track_interstitial_loaded_listener", m_placement_alias);
		if(null != m_generic_interstitial_delegate)
		{
			m_generic_interstitial_delegate.interstitial_loaded(this);	
		}
	}

	@Override
	public void onAdOpened() {
		Logger.log(Logger.LOG_LEVEL.VERBOSE,"AdMobPlatformInterstitial: onAdOpened");
		GCAdMobAndroid.instance().fire_unity_event("track_interstitial_displayed_listener", m_placement_alias);
		if(null != m_generic_interstitial_delegate)
		{
			m_generic_interstitial_delegate.interstitial_shown(this);	
		}
	}

}
