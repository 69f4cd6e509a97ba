/* Stand-in for the AdColony SDK (not served by any registry here): told when a shown ad starts
   and when the attempt to show it has finished. */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
