/* Stand-in for the MoPub SDK (not served by any registry here): rewarded videos by ad unit id.
   Loads fill after initializeRewardedVideo for non-empty ad unit ids (no fill while MoPub internal
   ads are force-disabled). Showing a loaded video runs it to its end: onRewardedVideoStarted,
   onRewardedVideoCompleted with a successful fixed reward of 10, onRewardedVideoClosed. Listener
   calls are posted to the main looper. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    /** Reward granted for every completed video. */
    private static final int REWARD_AMOUNT = 10;

    private static boolean s_initialized = false;
    private static Activity s_activity = null;
    private static MoPubRewardedVideoListener s_listener = null;
    private static final Set<String> s_loaded_ad_units = new HashSet<String>();

    private MoPubRewardedVideos() {
    }

    public static void initializeRewardedVideo(Activity activity) {
        s_activity = activity;
        s_initialized = true;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        s_listener = listener;
    }

    public static void loadRewardedVideo(final String ad_unit_id) {
        final MoPubErrorCode error = s_initialized ? MoPubErrorCode.load_error(ad_unit_id) : MoPubErrorCode.NOT_INITIALIZED;

        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (s_listener != null) {
                        s_listener.onRewardedVideoLoadFailure(ad_unit_id, error);
                    }
                    return;
                }

                s_loaded_ad_units.add(ad_unit_id);
                if (s_listener != null) {
                    s_listener.onRewardedVideoLoadSuccess(ad_unit_id);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String ad_unit_id) {
        return ad_unit_id != null && s_loaded_ad_units.contains(ad_unit_id);
    }

    public static void showRewardedVideo(final String ad_unit_id) {
        if (!hasRewardedVideo(ad_unit_id)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (s_listener != null) {
                        s_listener.onRewardedVideoPlaybackError(ad_unit_id, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    }
                }
            });
            return;
        }

        s_loaded_ad_units.remove(ad_unit_id);

        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = s_listener;
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoStarted(ad_unit_id);
                listener.onRewardedVideoCompleted(Collections.singleton(ad_unit_id),
                        new MoPubReward(true, REWARD_AMOUNT));
                listener.onRewardedVideoClosed(ad_unit_id);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
