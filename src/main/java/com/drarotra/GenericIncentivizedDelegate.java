package com.drarotra;

/**
 * Receives the lifetime and reward events of a platform incentivized ad. Reward data is a JSON
 * string.
 */
public interface GenericIncentivizedDelegate
{
    void incentivized_loaded(PlatformIncentivized incentivized);
    void incentivized_failed_to_load(PlatformIncentivized incentivized);
    void incentivized_clicked(PlatformIncentivized incentivized);
    void incentivized_shown(PlatformIncentivized incentivized);
    void incentivized_closed(PlatformIncentivized incentivized);
    void incentivized_left_application(PlatformIncentivized incentivized);
    void incentivized_reward_earned(PlatformIncentivized incentivized, String json_reward_data);
    void incentivized_reward_failed(PlatformIncentivized incentivized, String json_reward_data);
}
