package com.drarotra;

/**
 * Takes the platform banner that GCAdCommon hands back for a request.
 */
public interface PlatformBannerOwner
{
    void set_platform_banner(PlatformBanner banner);
}
