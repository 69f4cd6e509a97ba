/* Stand-in for the AdColony SDK (not served by any registry here): told the outcome of each
   rewarded (V4VC) view while registered with AdColony.addV4VCListener. */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
