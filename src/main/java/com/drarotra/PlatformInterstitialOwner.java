package com.drarotra;

/**
 * Takes the platform interstitial that GCAdCommon hands back for a request.
 */
public interface PlatformInterstitialOwner
{
    void set_platform_interstitial(PlatformInterstitial interstitial);
}
