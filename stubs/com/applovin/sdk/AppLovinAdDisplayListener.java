/* Stand-in for the AppLovin SDK (not served by any registry here): told when an ad is displayed
   and when it is hidden again. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
