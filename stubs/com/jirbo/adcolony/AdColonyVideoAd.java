/* Stand-in for the AdColony SDK (not served by any registry here): a plain video ad for one
   zone; ready once the zone, given to configure, has cached its ad. */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    public AdColonyVideoAd(String zone_id) {
        super(zone_id);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        m_listener = listener;
        return this;
    }

    public boolean isReady() {
        return is_zone_ready();
    }

    public void show() {
        play(false);
    }
}
