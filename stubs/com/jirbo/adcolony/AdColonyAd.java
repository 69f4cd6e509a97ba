/* Stand-in for the AdColony SDK (not served by any registry here): the base of a zone's ad. A
   shown ad is always watched to the end: onAdColonyAdStarted, then (V4VC only) the registered
   V4VC listeners are rewarded with success and the fixed amount 10, then
   onAdColonyAdAttemptFinished; afterwards the zone caches its next ad. Showing when the zone is
   not ready does nothing. */
package com.jirbo.adcolony;

public class AdColonyAd {
    final String m_zone_id;
    AdColonyAdListener m_listener = null;

    AdColonyAd(String zone_id) {
        m_zone_id = zone_id;
    }

    /** Always false: the stand-in's viewer watches every ad to the end. */
    public boolean skipped() {
        return false;
    }

    boolean is_zone_ready() {
        return AdColony.is_zone_ready(m_zone_id);
    }

    void play(final boolean is_v4vc) {
        if (!AdColony.use_zone(m_zone_id)) {
            return;
        }
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onAdColonyAdStarted(AdColonyAd.this);
                }
                if (is_v4vc) {
                    for (AdColonyV4VCListener listener : AdColony.v4vc_listeners()) {
                        listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, AdColonyV4VCAd.REWARD_AMOUNT));
                    }
                }
                if (m_listener != null) {
                    m_listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
                }
                AdColony.cache_zone(m_zone_id);
            }
        });
    }
}
