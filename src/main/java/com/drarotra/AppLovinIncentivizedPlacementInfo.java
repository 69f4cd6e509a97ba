package com.drarotra;

/**
 * Holds the alias of the single AppLovin incentivized placement and its
 * AppLovinPlatformIncentivized.
 */
public class AppLovinIncentivizedPlacementInfo extends IncentivizedPlacementInfo
{
	/* Member functions */
	public AppLovinIncentivizedPlacementInfo(String placement_alias)
	{
		m_placement_alias = placement_alias;

		m_incentivized = new AppLovinPlatformIncentivized(placement_alias);
	}
}
