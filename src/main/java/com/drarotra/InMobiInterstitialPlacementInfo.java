package com.drarotra;

/**
 * Pairs an alias and InMobi placement id with an InMobiPlatformInterstitial built from the same
 * two values.
 */
public class InMobiInterstitialPlacementInfo extends InterstitialPlacementInfo
{
	/* Member functions */
	public InMobiInterstitialPlacementInfo(String placement_alias, String placement_id)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_interstitial = new InMobiPlatformInterstitial(placement_alias, placement_id);
	}
}
