package com.drarotra;

/**
 * Holds the alias of the single AppLovin interstitial placement and its
 * AppLovinPlatformInterstitial.
 */
public class AppLovinInterstitialPlacementInfo extends InterstitialPlacementInfo
{
	/* Member functions */
	public AppLovinInterstitialPlacementInfo(String placement_alias)
	{
		m_placement_alias = placement_alias;

		m_interstitial = new AppLovinPlatformInterstitial(placement_alias);
	}
}
