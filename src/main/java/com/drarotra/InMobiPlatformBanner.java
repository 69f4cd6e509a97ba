package com.drarotra;

import com.drarotra.AdvertisingUtilities.ViewPosition;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

/**
 * Wraps an InMobi banner view. It is the view's listener and passes the load result on to the
 * generic banner delegate, when one is set. Positioning is left to the caller.
 */
public class InMobiPlatformBanner implements PlatformBanner, InMobiBanner.BannerAdListener
{
	private InMobiBanner m_banner_view = null;
	private GenericBannerDelegate m_generic_delegate = null;

	public InMobiPlatformBanner(String placement_id, ViewPosition banner_position)
	{
		// As for InMobi interstitials, a non-numeric or null id is logged and replaced by 0.
		long id = 0;
		try
		{
			id = Long.valueOf(placement_id);
		}
		catch (NumberFormatException e)
		{
			Logger.log(Logger.LOG_LEVEL.ERROR, "InMobiPlatformBanner placement_id was invalid");
		}

		m_banner_view = new InMobiBanner(NativeUtilities.get_activity(), id);
		m_banner_view.setListener(this);
	}

	@Override
	public void load()
	{
		m_banner_view.load();
	}

	@Override
	public void set_generic_delegate(GenericBannerDelegate delegate)
	{
		m_generic_delegate = delegate;
	}

	public InMobiBanner get_banner_view()
	{
		return m_banner_view;
	}

	@Override
	public void onAdLoadSucceeded(InMobiBanner ad)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "InMobiPlatformBanner onAdLoadSucceeded");
		if (m_generic_delegate != null)
		{
			m_generic_delegate.banner_loaded(ad);
		}
	}

	@Override
	public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status)
	{
		Logger.log(Logger.LOG_LEVEL.WARNING, "InMobiPlatformBanner onAdLoadFailed ERROR: " + status.getMessage());
		if (m_generic_delegate != null)
		{
			m_generic_delegate.banner_failed_to_load();
		}
	}
}
