/* Stand-in for the InMobi SDK (not served by any registry here): the reason handed to an ad
   listener's onAdLoadFailed. */
package com.inmobi.ads;

import com.inmobi.sdk.InMobiSdk;

public class InMobiAdRequestStatus {

    private final String m_message;

    InMobiAdRequestStatus(String message) {
        m_message = message;
    }

    /** Why a load of this placement gets no ad, or null when it fills. */
    static InMobiAdRequestStatus load_failure(long placement_id) {
        if (!InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus("SDK not initialized");
        }
        return placement_id <= 0 ? new InMobiAdRequestStatus("Unknown placement id " + placement_id) : null;
    }

    public String getMessage() {
        return m_message;
    }
}
