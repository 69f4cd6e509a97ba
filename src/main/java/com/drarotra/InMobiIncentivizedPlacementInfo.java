package com.drarotra;

/**
 * Pairs an alias and InMobi placement id with an InMobiPlatformIncentivized built from the same
 * two values.
 */
public class InMobiIncentivizedPlacementInfo extends IncentivizedPlacementInfo
{
	/* Member functions */
	public InMobiIncentivizedPlacementInfo(String placement_alias, String placement_id)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_incentivized = new InMobiPlatformIncentivized(placement_alias, placement_id);
	}
}
