package com.drarotra;

import com.mopub.mobileads.MoPubInterstitial;

/**
 * Holds the MoPubInterstitial for one ad unit id. MoPub interstitials are not platform
 * interstitials, so get_platform_interstitial stays null.
 */
public class MoPubInterstitialPlacementInfo extends InterstitialPlacementInfo
{
	private MoPubInterstitial m_mopub_interstitial = null;

	/* Member functions */
	public MoPubInterstitialPlacementInfo(String placement_id)
	{
		m_placement_id = placement_id;

		m_mopub_interstitial = new MoPubInterstitial(NativeUtilities.get_activity(), placement_id);
	}

	public MoPubInterstitial get_mopub_interstitial() { return m_mopub_interstitial; }
}
