/* Stand-in for the AppLovin SDK (not served by any registry here): told whether a preload filled. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
