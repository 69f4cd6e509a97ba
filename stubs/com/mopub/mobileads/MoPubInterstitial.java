/* Stand-in for the MoPub SDK (not served by any registry here): a full-screen ad for one ad unit.
   load() fills for a non-empty ad unit (no fill while MoPub internal ads are force-disabled);
   show() runs a ready ad to its end: onInterstitialShown, onInterstitialDismissed. Listener calls
   are posted to the main looper. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;


public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode error_code);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity m_activity;
    private final String m_ad_unit_id;
    private InterstitialAdListener m_listener = null;
    private boolean m_ready = false;
    private boolean m_destroyed = false;

    public MoPubInterstitial(Activity activity, String ad_unit_id) {
        m_activity = activity;
        m_ad_unit_id = ad_unit_id;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        m_listener = listener;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return m_listener;
    }

    public void load() {
        if (m_destroyed) {
            return;
        }

        final MoPubErrorCode error = MoPubErrorCode.load_error(m_ad_unit_id);

        post(new Runnable() {
            @Override
            public void run() {
                if (m_destroyed) {
                    return;
                }

                if (error != null) {
                    if (m_listener != null) {
                        m_listener.onInterstitialFailed(MoPubInterstitial.this, error);
                    }
                    return;
                }

                m_ready = true;
                if (m_listener != null) {
                    m_listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return m_ready;
    }

    /** Does nothing when no ad is ready (the listener has no show-failure callback). */
    public void show() {
        if (!m_ready || m_destroyed) {
            return;
        }
        m_ready = false;

        post(new Runnable() {
            @Override
            public void run() {
                if (m_destroyed || m_listener == null) {
                    return;
                }
                m_listener.onInterstitialShown(MoPubInterstitial.this);
                m_listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    /** Drops the ad and the listener; callbacks still pending are not delivered. */
    public void destroy() {
        m_destroyed = true;
        m_ready = false;
        m_listener = null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
