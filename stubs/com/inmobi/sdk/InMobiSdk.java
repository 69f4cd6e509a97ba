/* Stand-in for the InMobi SDK (not served by any registry here): init() marks the SDK as
   initialised, which interstitial and banner loads require; setLogLevel only stores the level. */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

    public enum LogLevel {
        NONE,
        ERROR,
        DEBUG
    }

    private static boolean s_initialized = false;
    private static String s_account_id = null;
    private static LogLevel s_log_level = LogLevel.NONE;

    private InMobiSdk() {
    }

    public static void init(Context context, String account_id) {
        s_account_id = account_id;
        s_initialized = true;
    }

    public static void setLogLevel(LogLevel log_level) {
        s_log_level = log_level;
    }

    /** Read by the stand-in's ad classes, which only fill after init. */
    public static boolean isSDKInitialized() {
        return s_initialized;
    }
}
