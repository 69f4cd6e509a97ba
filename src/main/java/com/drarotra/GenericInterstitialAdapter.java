package com.drarotra;

/**
 * An interstitial adapter that is told when the application resumes after an ad.
 */
public interface GenericInterstitialAdapter
{
    void interstitial_on_application_resume();
}
