/* Stand-in for the AdColony SDK (not served by any registry here): the availability listener
   interface. Nothing registers it, so the stand-in never calls it. */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zone_id);
}
