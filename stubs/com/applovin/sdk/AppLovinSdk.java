/* Stand-in for the AppLovin SDK (not served by any registry here): initializeSdk (once) lets ads
   fill and makes the SDK preload an interstitial (posted); see com.applovin.adview. */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;

public final class AppLovinSdk {
    private static AppLovinSdk s_instance = null;
    private static boolean s_is_initialized = false;

    private AppLovinSdk() {
    }

    public static synchronized void initializeSdk(Context context) {
        if (s_is_initialized) {
            return;
        }
        s_is_initialized = true;
        AppLovinInterstitialAd.onSdkInitialized();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new AppLovinSdk();
        }
        return s_instance;
    }
}
