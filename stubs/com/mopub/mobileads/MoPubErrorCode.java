/* Stand-in for the MoPub SDK (not served by any registry here): the error codes the stand-in and
   the project's custom events report. */
package com.mopub.mobileads;

import com.mopub.common.MoPub;

public enum MoPubErrorCode {
    NO_FILL,
    MISSING_AD_UNIT_ID,
    NOT_INITIALIZED,
    VIDEO_NOT_AVAILABLE,
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED;

    /** Why a load of this ad unit gets no ad, or null when it fills. */
    static MoPubErrorCode load_error(String ad_unit_id) {
        if (ad_unit_id == null || ad_unit_id.length() == 0) {
            return MISSING_AD_UNIT_ID;
        }
        return MoPub.is_force_disable_internal_ads_active() ? NO_FILL : null;
    }
}
