/* Stand-in for the IronSource SDK (not served by any registry here): offerwall events. The value
   returned by onOfferwallAdCredited tells the SDK whether the credits were taken; credits not
   taken stay pending. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface OfferwallListener {
    void onOfferwallAvailable(boolean is_available);

    void onOfferwallOpened();

    void onOfferwallShowFailed(IronSourceError error);

    boolean onOfferwallAdCredited(int credits, int total_credits, boolean total_credits_flag);

    void onGetOfferwallCreditsFailed(IronSourceError error);

    void onOfferwallClosed();
}
