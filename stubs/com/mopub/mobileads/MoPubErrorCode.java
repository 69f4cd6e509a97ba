/* Stand-in for the MoPub SDK (not served by any registry here): the error codes the stand-in and
   the project's custom events report. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    MISSING_AD_UNIT_ID,
    NOT_INITIALIZED,
    VIDEO_NOT_AVAILABLE,
    ADAPTER_NOT_FOUND,
    ADAPTER_CONFIGURATION_ERROR,
    UNSPECIFIED
}
