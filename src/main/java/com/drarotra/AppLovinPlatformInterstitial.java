/*
 * Wraps an AppLovin interstitial dialog for one placement alias and forwards its click, display
 * and hide callbacks as Unity events and generic delegate calls. load builds the dialog, attaches
 * this object as its listeners, and reports loaded or failed at once, depending on whether the SDK
 * already has an ad ready; it starts no request of its own. show displays only a ready ad and
 * otherwise reports a load failure to the delegate. adClicked and adHidden share a flag, so a
 * clicked showing sends no dismissed event.
 */
package com.drarotra;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinPlatformInterstitial
	implements
		AppLovinAdClickListener,
		AppLovinAdDisplayListener,
		AppLovinAdVideoPlaybackListener,
		GenericInterstitialAdapter,
		PlatformInterstitial
{
	/* Member fields */
	// Delegates
	private GenericInterstitialDelegate m_generic_delegate = null;

	// Placements
	private AppLovinInterstitialAdDialog m_placement = null;
	private String m_placement_alias = "";

	/**
	 * Lives for one showing: adClicked sets it and adHidden reads and clears it.
	 */
	private boolean m_has_clicked_interstitial = false;

	/* Member functions */
	public AppLovinPlatformInterstitial(String placement_alias)
	{
		m_placement_alias = placement_alias;
	}

	/* Protocol methods */
	// PlatformInterstitial protocol methods
	@Override
	public void set_generic_delegate(GenericInterstitialDelegate generic_delegate)
	{
		m_generic_delegate = generic_delegate;
	}

	@Override
	public void load()
	{
		AppLovinSdk sdk = AppLovinSdk.getInstance(NativeUtilities.get_activity());

		// Each load builds a new dialog that replaces the previous one, so listeners must be
		// attached again here every time.
		m_placement = AppLovinInterstitialAd.create(sdk, NativeUtilities.get_activity());
		// Listeners are attached whether or not an ad is ready yet, so an ad that becomes ready
		// after a failed load still reports its showing.
		m_placement.setAdClickListener(this);
		m_placement.setAdDisplayListener(this);
		m_placement.setAdVideoPlaybackListener(this);

		// The outcome is decided synchronously from readiness at this moment and no later loaded
		// callback exists, so the caller must call load again to learn that an ad has become
		// ready.
		if (!has_cached())
		{
			GCAppLovinAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);

			if (m_generic_delegate != null)
			{
				m_generic_delegate.interstitial_failed_to_load(this);
			}
		}
		else
		{
			GCAppLovinAndroid.fire_unity_event("track_interstitial_loaded_listener", m_placement_alias);

			if (m_generic_delegate != null)
			{
				m_generic_delegate.interstitial_loaded(this);
			}
		}
	}

	@Override
	public void show(String placement_alias)
	{
		// Before any load, m_placement is null and has_cached returns false, so this branch runs.
		if (!has_cached())
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "AppLovinPlatformInterstitial was shown without being loaded");

			if (m_generic_delegate != null)
			{
				// Reports only through the delegate; unlike the failure in load, no Unity event
				// fires on this path.
				m_generic_delegate.interstitial_failed_to_load(this);
			}
		}
		else
		{
			m_placement_alias = placement_alias;

			m_placement.show();
		}
	}

	@Override
	public boolean has_cached()
	{
		return m_placement != null ? m_placement.isAdReadyToDisplay() : false;
	}

	@Override
	public void invalidate()
	{
	}
	@Override
	public void interstitial_on_application_resume()
	{
	}

	@Override
	public String get_placement_alias()
	{
		return m_placement_alias;
	}

	/* AppLovin Listeners */
	@Override
	public void adClicked(AppLovinAd ad)
	{
		m_has_clicked_interstitial = true;
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin interstitial clicked.");
		GCAppLovinAndroid.fire_unity_event("track_interstitial_clicked_listener", m_placement_alias);

		if (m_generic_delegate != null)
		{
			m_generic_delegate.interstitial_clicked(this);
		}
	}

	@Override
	public void adDisplayed(AppLovinAd ad)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin interstitial shown.");
		GCAppLovinAndroid.fire_unity_event("track_interstitial_displayed_listener", m_placement_alias);

		if (m_generic_delegate != null)
		{
			m_generic_delegate.interstitial_shown(this);
		}
	}

	@Override
	public void adHidden(AppLovinAd ad)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovin interstitial dismissed.");

		// A clicked showing sends no dismissed event. The flag is cleared for the next showing.
		if (!m_has_clicked_interstitial)
		{
			GCAppLovinAndroid.fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias);
		}
		m_has_clicked_interstitial = false;

		if (m_generic_delegate != null)
		{
			m_generic_delegate.interstitial_closed(this);
		}
	}

	@Override
	public void videoPlaybackBegan(AppLovinAd ad)
	{
	}

	@Override
	public void videoPlaybackEnded(AppLovinAd ad, double percent_watched, boolean video_completed)
	{
		// Playback results are only logged; interstitials keep no reward state.
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AppLovin videoPlaybackEnded percentwatched: " + String.valueOf(percent_watched) +
																							   " completed: " + video_completed);
	}
}
