/* Stand-in for the AppLovin SDK (not served by any registry here): shows the SDK's preloaded
   interstitial, watched to the end: adDisplayed, videoPlaybackBegan, videoPlaybackEnded(100.0,
   true), adHidden (posted); then the SDK preloads the next one. Showing when none is ready does
   nothing. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener m_click_listener = null;
    private AppLovinAdDisplayListener m_display_listener = null;
    private AppLovinAdVideoPlaybackListener m_playback_listener = null;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        m_click_listener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        m_display_listener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        m_playback_listener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return AppLovinInterstitialAd.s_is_interstitial_ready;
    }

    /**
     * This stub draws nothing and never calls the stored click listener. The real SDK puts the ad
     * on screen and reports taps through adClicked.
     */
    public void show() {
        if (!AppLovinInterstitialAd.s_is_interstitial_ready) {
            return;
        }
        AppLovinInterstitialAd.s_is_interstitial_ready = false;
        final AppLovinAd ad = new AppLovinAd() {
        };
        AppLovinInterstitialAd.post(new Runnable() {
            @Override
            public void run() {
                if (m_display_listener != null) {
                    m_display_listener.adDisplayed(ad);
                }
                if (m_playback_listener != null) {
                    m_playback_listener.videoPlaybackBegan(ad);
                }
                if (m_playback_listener != null) {
                    m_playback_listener.videoPlaybackEnded(ad, 100.0, true);
                }
                if (m_display_listener != null) {
                    m_display_listener.adHidden(ad);
                }
                AppLovinInterstitialAd.preload_interstitial();
            }
        });
    }
}
