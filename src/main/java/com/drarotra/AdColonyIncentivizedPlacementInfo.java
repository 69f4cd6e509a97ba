package com.drarotra;

/**
 * Pairs an alias and AdColony zone id with an AdColonyPlatformIncentivized built from the same
 * two values.
 */
public class AdColonyIncentivizedPlacementInfo extends IncentivizedPlacementInfo
{
	/* Member functions */
	public AdColonyIncentivizedPlacementInfo(String placement_alias, String placement_id)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_incentivized = new AdColonyPlatformIncentivized(placement_alias, placement_id);
	}
}
