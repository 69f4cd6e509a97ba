package com.drarotra;

/**
 * Holds the alias of the single Vungle incentivized placement and its
 * VunglePlatformIncentivized.
 */
public class VungleIncentivizedPlacementInfo extends IncentivizedPlacementInfo
{
	/* Member functions */
	public VungleIncentivizedPlacementInfo(String placement_alias)
	{
		m_placement_alias = placement_alias;

		m_incentivized = new VunglePlatformIncentivized(placement_alias);
	}
}
