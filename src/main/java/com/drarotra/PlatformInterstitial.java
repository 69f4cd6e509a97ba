package com.drarotra;

/**
 * One ad network's interstitial placement. Results of load and show arrive through the generic
 * delegate.
 */
public interface PlatformInterstitial
{
    void load();
    void show(String placement_alias);
    boolean has_cached();
    void invalidate();
    void set_generic_delegate(GenericInterstitialDelegate delegate);
    String get_placement_alias();
}
