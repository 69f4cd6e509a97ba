/* Stand-in for the MoPub SDK (not served by any registry here): rewarded video events from
   MoPubRewardedVideos. */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String ad_unit_id);

    void onRewardedVideoLoadFailure(String ad_unit_id, MoPubErrorCode error_code);

    void onRewardedVideoStarted(String ad_unit_id);

    void onRewardedVideoPlaybackError(String ad_unit_id, MoPubErrorCode error_code);

    void onRewardedVideoClosed(String ad_unit_id);

    void onRewardedVideoCompleted(Set<String> ad_unit_ids, MoPubReward reward);
}
