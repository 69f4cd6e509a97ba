/* Stand-in for the IronSource SDK (not served by any registry here): a rewarded-video placement
   with its reward; the stand-in rewards every placement with 10. */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String m_placement_id;
    private final int m_reward_amount;

    public Placement(String placement_id, int reward_amount) {
        m_placement_id = placement_id;
        m_reward_amount = reward_amount;
    }

    /** The placement name the video was shown for. */
    public String getPlacementId() {
        return m_placement_id;
    }

    public int getRewardAmount() {
        return m_reward_amount;
    }

    @Override
    public String toString() {
        return m_placement_id + ": " + m_reward_amount;
    }
}
