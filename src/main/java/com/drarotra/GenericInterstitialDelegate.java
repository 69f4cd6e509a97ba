/*
 * Each callback passes the interstitial object itself, so one delegate can serve several
 * placements and tell them apart by that object or its placement alias.
 */
package com.drarotra;

/**
 * Receives the lifetime events of a platform interstitial.
 */
public interface GenericInterstitialDelegate
{
    void interstitial_loaded(PlatformInterstitial interstitial);
    void interstitial_failed_to_load(PlatformInterstitial interstitial);
    void interstitial_clicked(PlatformInterstitial interstitial);
    void interstitial_shown(PlatformInterstitial interstitial);
    void interstitial_closed(PlatformInterstitial interstitial);
    void interstitial_left_application(PlatformInterstitial interstitial);
}
