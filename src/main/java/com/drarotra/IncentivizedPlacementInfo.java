package com.drarotra;

/**
 * Container for incentivized placement information.
 */
public class IncentivizedPlacementInfo 
{
    /**
     * Fields are protected and have no setters here except alias and cache flag. The ID and
     * platform object are assigned by subclasses or same-package code.
     */
    protected String m_placement_alias = "";
    protected String m_placement_id = "";
    protected PlatformIncentivized m_incentivized = null;
    protected boolean m_cache_next_placement = false;

    /**
     * Getter for the Platform Incentivized associated with this Placement.
     *
     * @return             Platform Incentivized associated with this placement.
     */
    public PlatformIncentivized get_platform_incentivized(){ return m_incentivized; }

    /**
     * Setter for the Placement Alias. This is the human readable name.
     *
     * @param placement_name The human readable name.
     */
    public void set_placement_alias(String placement_name) { m_placement_alias = placement_name; }

    /**
     * Getter for the human readable name of the Placement Alias assigned to this Placement.
     *
     * @return          Placement Alias assigned to this Placement.
     */
    public String get_placement_alias() { return m_placement_alias; }

    /**
     * Getter for the Third Party Network's Placement ID associated with this Placement.
     *
     * @return          Third Party Network's Placement ID associated with this placement.
     */
    public String get_placement_id() { return m_placement_id; }

    /**
     * Getter for the Cache Next flag.
     *
     *  @return          True if the next available for this placement should be cached.
     */
    public boolean get_cache_next() { return m_cache_next_placement; }

    /**
     * Setter for the Cache Next flag.
     *
     * @param cache             value to set the cache for.
     */
    public void set_placement_cache_next(boolean cache) { m_cache_next_placement = cache; }
}
