/* Stand-in for the AdMob SDK (not served by any registry here): loadAd fills any non-empty ad
   unit id (onAdLoaded) and fails an empty one with ERROR_CODE_INVALID_REQUEST; show runs a loaded
   ad through (onAdOpened, then onAdClosed) and does nothing when none is loaded. All callbacks
   are posted to the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String m_ad_unit_id = null;
    private AdListener m_listener = null;
    private volatile boolean m_is_loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String ad_unit_id) {
        m_ad_unit_id = ad_unit_id;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean is_valid = m_ad_unit_id != null && m_ad_unit_id.length() > 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (!is_valid) {
                    if (m_listener != null) {
                        m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                m_is_loaded = true;
                if (m_listener != null) {
                    m_listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return m_is_loaded;
    }

    public void show() {
        if (!m_is_loaded) {
            return;
        }
        m_is_loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onAdOpened();
                }
                if (m_listener != null) {
                    m_listener.onAdClosed();
                }
            }
        });
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
