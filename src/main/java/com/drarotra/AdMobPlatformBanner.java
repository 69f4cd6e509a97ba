/*
 * Wraps one AdMob banner view for the engine's ad code. The constructor builds an AdView on the
 * current activity, gives it the ad unit id and the size GCAdMobAndroid reports at that moment,
 * and registers this object as its listener. load starts a request, and the outcome comes back
 * later through the SDK's callbacks to whatever delegate set_generic_delegate stored. The position
 * is only stored and handed back through get_banner_position; this class never lays out the view.
 */
package com.drarotra;

import android.view.View;

import com.drarotra.AdvertisingUtilities.ViewPosition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Wraps an AdMob banner view sized by GCAdMobAndroid's banner type. It is the view's ad listener
 * and passes each event on to the generic banner delegate, when one is set.
 */
public class AdMobPlatformBanner extends AdListener implements PlatformBanner
{
	private AdView m_ad_view = null;
	private GenericBannerDelegate m_generic_banner_delegate = null;
	/**
	 * Bottom is only the starting value, because the constructor always overwrites it with
	 * whatever the caller passes.
	 */
	private ViewPosition m_banner_position = ViewPosition.Bottom;

	public AdMobPlatformBanner(String ad_unit_id, ViewPosition banner_position)
	{
		m_ad_view = new AdView(NativeUtilities.get_activity());
		m_ad_view.setAdUnitId(ad_unit_id);
		// The size is read only here, so a banner type changed later in GCAdMobAndroid applies
		// only to banners built afterwards.
		m_ad_view.setAdSize(GCAdMobAndroid.instance().get_banner_type());
		m_ad_view.setAdListener(this);
		m_banner_position = banner_position;
	}

	@Override
	public void load()
	{
		// The outcome is reported through onAdLoaded or onAdFailedToLoad, not here.
		m_ad_view.loadAd(new AdRequest.Builder().build());
	}

	public void invalidate()
	{
		// The reference is kept after destroy, so get_view still returns the destroyed view.
		m_ad_view.destroy();
	}

	@Override
	public void set_generic_delegate(GenericBannerDelegate delegate)
	{
		m_generic_banner_delegate = delegate;
	}

	public View get_view()
	{
		return m_ad_view;
	}

	public ViewPosition get_banner_position()
	{
		return m_banner_position;
	}

	@Override
	public void onAdLoaded()
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "AdMobPlatformBanner: onAdLoaded");
		if(null != m_generic_banner_delegate)
		{
			m_generic_banner_delegate.banner_loaded(m_ad_view);
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// The error code is turned into readable text only for this log line; the delegate is told
		// of the failure with no reason.
		Logger.log(Logger.LOG_LEVEL.DEBUG, "AdMobPlatformBanner: onAdFailedToLoad with errorCode: " + GCAdMobAndroid.adrequest_error_code_to_string(errorCode));
		if(null != m_generic_banner_delegate)
		{
			m_generic_banner_delegate.banner_failed_to_load();
		}
	}

	@Override
	public void onAdOpened()
	{
		// An opened ad is reported to the delegate as a click.
		if(null != m_generic_banner_delegate)
		{
			m_generic_banner_delegate.banner_clicked();
		}
	}

	@Override
	public void onAdClosed()
	{
		if(null != m_generic_banner_delegate)
		{
			m_generic_banner_delegate.banner_closed();
		}
	}

	@Override
	public void onAdLeftApplication()
	{
		if(null != m_generic_banner_delegate)
		{
			m_generic_banner_delegate.banner_left_application();
		}
	}
}
