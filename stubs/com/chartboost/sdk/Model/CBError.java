/* Stand-in for the Chartboost SDK (not served by any registry here): the impression errors that
   the stand-in reports through ChartboostDelegate.didFailToLoad...(). */
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND,
        SESSION_NOT_STARTED,
        INVALID_LOCATION,
        IMPRESSION_ALREADY_VISIBLE
    }
}
