/* Stand-in for the MoPub SDK (not served by any registry here): holds this project's MoPub build
   switch that force-disables MoPub's internal ads; while it is on, every MoPub load gets no fill
   (MoPubErrorCode.NO_FILL). */
package com.mopub.common;

public class MoPub {

    private static boolean s_force_disable_internal_ads_active = false;

    private MoPub() {
    }

    public static void set_force_disable_internal_ads_active(boolean disable) {
        s_force_disable_internal_ads_active = disable;
    }

    /** Read by the stand-in's ad classes before each load. */
    public static boolean is_force_disable_internal_ads_active() {
        return s_force_disable_internal_ads_active;
    }
}
