/* Stand-in for the AppLovin SDK (not served by any registry here): told when an ad is clicked.
   The stand-in's viewer never clicks. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
