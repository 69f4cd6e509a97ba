/* Stand-in for the InMobi SDK (not served by any registry here): a full-screen ad for one
   placement id. load() fills after InMobiSdk.init for placement ids above 0; show() runs the ad to
   its end: onAdDisplayed, onAdRewardActionCompleted with the placement's configured reward
   {"REWARD_AMOUNT" -> "10"} (fixed reward amount 10), onAdDismissed. All callbacks are posted to
   the main looper. */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;


import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    /** Reward configured for every placement in this stand-in. */
    private static final String REWARD_AMOUNT = "10";

    public interface InterstitialAdListener {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> interaction_info);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> reward_info);
    }

    private final Context m_context;
    private final long m_placement_id;
    private final InterstitialAdListener m_listener;
    private boolean m_ready = false;

    public InMobiInterstitial(Context context, long placement_id, InterstitialAdListener listener) {
        m_context = context;
        m_placement_id = placement_id;
        m_listener = listener;
    }

    public void load() {
        final InMobiAdRequestStatus failure = InMobiAdRequestStatus.load_failure(m_placement_id);

        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    if (m_listener != null) {
                        m_listener.onAdLoadFailed(InMobiInterstitial.this, failure);
                    }
                    return;
                }

                m_ready = true;
                if (m_listener != null) {
                    m_listener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return m_ready;
    }

    /** Does nothing when no ad is ready (the listener has no show-failure callback). */
    public void show() {
        if (!m_ready) {
            return;
        }
        m_ready = false;

        post(new Runnable() {
            @Override
            public void run() {
                if (m_listener == null) {
                    return;
                }

                Map<Object, Object> reward_info = new HashMap<Object, Object>();
                reward_info.put("REWARD_AMOUNT", REWARD_AMOUNT);

                m_listener.onAdDisplayed(InMobiInterstitial.this);
                m_listener.onAdRewardActionCompleted(InMobiInterstitial.this, reward_info);
                m_listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
