package com.drarotra;

/**
 * Takes the platform incentivized that GCAdCommon hands back for a request.
 */
public interface PlatformIncentivizedOwner
{
    void set_platform_incentivized(PlatformIncentivized incentivized);
}
