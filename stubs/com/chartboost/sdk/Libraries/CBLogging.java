/* Stand-in for the Chartboost SDK (not served by any registry here): the logging levels that
   Chartboost.setLoggingLevel accepts. */
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE,
        INTEGRATION,
        ALL
    }
}
