package com.drarotra;

/**
 * One ad network's banner. The load result arrives through the generic delegate.
 */
public interface PlatformBanner
{
    void load();
    void set_generic_delegate(GenericBannerDelegate delegate);
}
