/*
 * Stores the alias and Chartboost placement id in the inherited fields and creates the
 * interstitial that serves them.
 */
package com.drarotra;

public class ChartboostInterstitialPlacementInfo extends InterstitialPlacementInfo
{
	/* Member functions */
	public ChartboostInterstitialPlacementInfo(String placement_alias, String placement_id)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_interstitial = new ChartboostPlatformInterstitial(placement_alias, placement_id);
	}
}
