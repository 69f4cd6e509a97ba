/* Stand-in for the IronSource SDK (not served by any registry here): receives SDK log lines (the
   stand-in stores the listener but writes no log lines). */
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int log_level);
}
