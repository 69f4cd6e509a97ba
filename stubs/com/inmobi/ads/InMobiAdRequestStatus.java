/* Stand-in for the InMobi SDK (not served by any registry here): the reason handed to an ad
   listener's onAdLoadFailed. */
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    private final String m_message;

    InMobiAdRequestStatus(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }
}
