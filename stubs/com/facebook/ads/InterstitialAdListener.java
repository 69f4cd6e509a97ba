/* Stand-in for the Facebook Audience Network SDK (not served by any registry here): the
   interstitial listener. The stand-in's viewer never clicks. */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);
}
