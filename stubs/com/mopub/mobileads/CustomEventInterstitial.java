/* Stand-in for the MoPub SDK (not served by any registry here): base class of a custom
   interstitial event. The SDK part that creates custom events from its server's answer is not
   rebuilt; whoever drives the event hands in the listener. */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode error_code);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onLeaveApplication();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context,
            CustomEventInterstitialListener custom_event_interstitial_listener,
            Map<String, Object> local_extras, Map<String, String> server_extras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
