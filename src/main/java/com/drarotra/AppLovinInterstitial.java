/*
 * Acts as a MoPub custom interstitial that hands the real work to a platform interstitial built by
 * GCAdCommon. loadInterstitial checks the provider name, which starts as AppLovin and may be
 * swapped for a debug override, then asks GCAdCommon for a platform interstitial. GCAdCommon
 * passes that object back through set_platform_interstitial, which registers it with
 * GCMoPubAndroid, makes this object its delegate and loads it. Each delegate callback is then
 * forwarded to the MoPub listener saved in loadInterstitial.
 */
package com.drarotra;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AppLovinInterstitial extends CustomEventInterstitial implements GenericInterstitialDelegate, PlatformInterstitialOwner	{

	/**
	 * Saved in loadInterstitial and used unguarded by every delegate callback, so loadInterstitial
	 * must come first.
	 */
	private CustomEventInterstitialListener m_interstitial_listener = null;
	private PlatformInterstitial m_interstitial = null;
	private String m_provider_name = "AppLovin";

	@Override
	public void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		m_interstitial_listener = interstitialListener;
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AppLovinInterstitial loadInterstitial for provider " + m_provider_name);
		// An invalid provider fails the MoPub request at once with a configuration error, and no
		// platform interstitial is requested.
		if(!GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL, m_provider_name))	{
			Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub custom interstitial request did not include a valid provider name: " + m_provider_name);
			m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}	else	{
			// A debug override name replaces the provider only if GCAdCommon also accepts it as a
			// valid interstitial provider; otherwise the AppLovin name stays.
			if(GCMoPubAndroid.s_debug_forced_provider_name_interstitial != "" && GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL,GCMoPubAndroid.s_debug_forced_provider_name_interstitial))	{
				m_provider_name = GCMoPubAndroid.s_debug_forced_provider_name_interstitial;
				Logger.log(Logger.LOG_LEVEL.WARNING, "MoPub custom interstitial request changing provider name to " + m_provider_name + " via debug request.");
			}
			GCAdCommon.request_platform_interstitial(m_provider_name, serverExtras, this);
		}
	}
	
	@Override
	public void set_platform_interstitial(PlatformInterstitial interstitial) {
		Logger.log(Logger.LOG_LEVEL.DEBUG, "Initializing AppLovinInterstitial for provider " + m_provider_name + " with a PlatformInterstitial created by the ad SDK");
		// The platform object must also implement GenericInterstitialAdapter, or this cast throws.
		final GenericInterstitialAdapter adapter = (GenericInterstitialAdapter)(interstitial);
		GCMoPubAndroid.set_interstitial_adapter(adapter);
		m_interstitial = interstitial;
		// The delegate is set before load because some platforms, such as the AdColony adapters,
		// report their load result inside load itself.
		m_interstitial.set_generic_delegate(this);
		m_interstitial.load();
	}

	@Override
	public void showInterstitial() {
		Logger.log(Logger.LOG_LEVEL.DEBUG,"AppLovinInterstitial " + m_provider_name + " showInterstitial called.");
		if (null != m_interstitial) {
          	// The alias comes from GCMoPubAndroid's current interstitial placement, not from this
          	// object.
          	m_interstitial.show(GCMoPubAndroid.instance().get_current_interstitial_placement_alias());
        }   else    {
        	Logger.log(Logger.LOG_LEVEL.ERROR,"AppLovinInterstitial " + m_provider_name + " tried to show when m_interstitial was null!");
        }
	}

	@Override
	public void onInvalidate() {
		if (null != m_interstitial) {
            m_interstitial.invalidate();
        }
	}

	@Override
	public void interstitial_clicked(PlatformInterstitial interstitial) {
		m_interstitial_listener.onInterstitialClicked();
	}

	@Override
	public void interstitial_failed_to_load(PlatformInterstitial interstitial) {
		// Every platform load failure reaches MoPub as the same unspecified error code.
		m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);		
	}

	@Override
	public void interstitial_loaded(PlatformInterstitial interstitial) {
		m_interstitial_listener.onInterstitialLoaded();
	}

	@Override
	public void interstitial_closed(PlatformInterstitial interstitial) {
		m_interstitial_listener.onInterstitialDismissed();
	}

	@Override
	public void interstitial_shown(PlatformInterstitial interstitial) {
		m_interstitial_listener.onInterstitialShown();
	}

	@Override
	public void interstitial_left_application(PlatformInterstitial interstitial) {
		m_interstitial_listener.onLeaveApplication();
	}
	
}
