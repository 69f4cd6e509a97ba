/* Stand-in for the AppLovin SDK (not served by any registry here): an incentivized ad. preload
   fills (adReceived) only after AppLovinSdk.initializeSdk, else failedToReceiveAd(-1). show runs
   a filled ad to the end: adDisplayed, videoPlaybackBegan, userRewardVerified with the fixed
   reward {"amount": "10", "currency": "coins"}, videoPlaybackEnded(100.0, true), adHidden; it is
   not ready afterwards. Showing when not ready does nothing. All callbacks are posted. */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private static final int ERROR_SDK_NOT_INITIALIZED = -1;
    private static final String REWARD_AMOUNT = "10";
    private static final String REWARD_CURRENCY = "coins";

    private volatile AppLovinAd m_ad = null;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final boolean is_sdk_initialized = AppLovinInterstitialAd.s_is_sdk_initialized;
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (!is_sdk_initialized) {
                    if (listener != null) {
                        listener.failedToReceiveAd(ERROR_SDK_NOT_INITIALIZED);
                    }
                    return;
                }
                if (m_ad == null) {
                    m_ad = new AppLovinAd() {
                    };
                }
                if (listener != null) {
                    listener.adReceived(m_ad);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return m_ad != null;
    }

    /**
     * This stub ignores the activity, draws nothing and never calls the click listener. The real
     * SDK plays the ad on screen and reports taps through adClicked.
     */
    public void show(Activity activity, final AppLovinAdRewardListener reward_listener,
            final AppLovinAdVideoPlaybackListener playback_listener,
            final AppLovinAdDisplayListener display_listener,
            final AppLovinAdClickListener click_listener) {
        if (m_ad == null) {
            return;
        }
        final AppLovinAd ad = m_ad;
        m_ad = null;
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (display_listener != null) {
                    display_listener.adDisplayed(ad);
                }
                if (playback_listener != null) {
                    playback_listener.videoPlaybackBegan(ad);
                }
                // The reward here is always 10 coins. The real SDK passes the reward details that
                // its server returns.
                if (reward_listener != null) {
                    Map<String, String> reward = new HashMap<String, String>();
                    reward.put("amount", REWARD_AMOUNT);
                    reward.put("currency", REWARD_CURRENCY);
                    reward_listener.userRewardVerified(ad, reward);
                }
                if (playback_listener != null) {
                    playback_listener.videoPlaybackEnded(ad, 100.0, true);
                }
                if (display_listener != null) {
                    display_listener.adHidden(ad);
                }
            }
        });
    }
}
