/*
 * Stores the alias and Chartboost placement id in the inherited fields and creates the
 * incentivized ad that serves them.
 */
package com.drarotra;

public class ChartboostIncentivizedPlacementInfo extends IncentivizedPlacementInfo
{
	/* Member functions */
	public ChartboostIncentivizedPlacementInfo(String placement_alias, String placement_id)
	{
		m_placement_alias = placement_alias;
		m_placement_id = placement_id;

		m_incentivized = new ChartboostPlatformIncentivized(m_placement_alias, m_placement_id);
	}
}
