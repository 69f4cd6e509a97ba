/* Stand-in for the AdColony SDK (not served by any registry here): a rewarded (V4VC) video ad for
   one zone. Every completed view rewards the registered V4VC listeners with success and the fixed
   amount 10. */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    static final int REWARD_AMOUNT = 10;

    public AdColonyV4VCAd(String zone_id) {
        super(zone_id);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        m_listener = listener;
        return this;
    }

    public boolean isReady() {
        return is_zone_ready();
    }

    public void show() {
        play(true);
    }
}
