package com.drarotra;

/**
 * Pairs an alias and AdColony zone id with an AdColonyPlatformInterstitial built from the same
 * two values.
 */
public class AdColonyInterstitialPlacementInfo extends InterstitialPlacementInfo
{
	/* Member functions */
	public AdColonyInterstitialPlacementInfo(String placement_alias, String placement_id)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_interstitial = new AdColonyPlatformInterstitial(placement_alias, placement_id);
	}
}
