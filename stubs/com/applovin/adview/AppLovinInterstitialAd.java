/* Stand-in for the AppLovin SDK (not served by any registry here): holds the SDK's one preloaded
   interstitial. It is preloaded (posted) after AppLovinSdk.initializeSdk and again after each
   show; every dialog shows that same ad. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    static volatile boolean s_is_sdk_initialized = false;
    static volatile boolean s_is_interstitial_ready = false;

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }

    /**
     * Not part of the SDK's API: the stand-in's hook for AppLovinSdk.initializeSdk, which lives in
     * another package. It lets ads fill and preloads the first interstitial.
     */
    public static void onSdkInitialized() {
        s_is_sdk_initialized = true;
        preload_interstitial();
    }

    /** Makes the interstitial ready once the main looper runs. */
    static void preload_interstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                s_is_interstitial_ready = true;
            }
        });
    }

    static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
