package com.drarotra;

/**
 * Pairs an alias and AdMob ad unit id with an AdMobPlatformInterstitial built from the same
 * values.
 */
public class AdMobInterstitialPlacementInfo extends InterstitialPlacementInfo
{
	/* Member functions */
	public AdMobInterstitialPlacementInfo(String placement_alias, String placement_id, boolean test_mode)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_interstitial = new AdMobPlatformInterstitial(placement_id, placement_alias, test_mode);
	}
}
