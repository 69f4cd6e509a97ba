/* Stand-in for the Facebook Audience Network SDK (not served by any registry here): loadAd fills
   any non-empty placement id (onAdLoaded) and fails an empty one (onError, "Unknown placement");
   show runs a loaded ad through (onInterstitialDisplayed, then onInterstitialDismissed) and
   returns false, doing nothing, when none is loaded. All callbacks are posted to the main looper. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static final int ERROR_UNKNOWN_PLACEMENT = 1001;

    private final String m_placement_id;
    private InterstitialAdListener m_listener = null;
    private volatile boolean m_is_loaded = false;

    public InterstitialAd(Context context, String placement_id) {
        m_placement_id = placement_id;
    }

    public void setAdListener(InterstitialAdListener listener) {
        m_listener = listener;
    }

    public void loadAd() {
        final boolean is_valid = m_placement_id != null && m_placement_id.length() > 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (!is_valid) {
                    if (m_listener != null) {
                        m_listener.onError(InterstitialAd.this, new AdError(ERROR_UNKNOWN_PLACEMENT, "Unknown placement"));
                    }
                    return;
                }
                m_is_loaded = true;
                if (m_listener != null) {
                    m_listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return m_is_loaded;
    }

    public boolean show() {
        if (!m_is_loaded) {
            return false;
        }
        m_is_loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onInterstitialDisplayed(InterstitialAd.this);
                }
                if (m_listener != null) {
                    m_listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
