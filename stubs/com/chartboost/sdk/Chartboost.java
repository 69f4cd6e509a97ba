/* Stand-in for the Chartboost SDK (not served by any registry here): caches one ad per kind
   (interstitial, more apps, rewarded video) and location once startWithAppId has been called.
   A shown impression stays on screen for IMPRESSION_DURATION_MS = 5 seconds (5000 ms), then ends
   by itself (timed with postDelayed); onBackPressed() closes it earlier, without completion or
   reward. One impression at a time: showing while another is on screen fails with
   IMPRESSION_ALREADY_VISIBLE. A rewarded video that runs to its end grants a fixed reward of 10.
   All delegate calls are posted to the main looper. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    /** How long a shown impression stays on screen before it ends by itself. */
    private static final long IMPRESSION_DURATION_MS = 5000;

    /** Reward granted when a rewarded video plays to its end. */
    private static final int REWARD_AMOUNT = 10;

    private enum Kind {
        INTERSTITIAL,
        MORE_APPS,
        REWARDED_VIDEO
    }

    /** The impression currently on screen, with its own handler so its timed end can be cancelled. */
    private static class Impression {
        final Kind kind;
        final String location;
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable timed_end;

        Impression(Kind kind, String location) {
            this.kind = kind;
            this.location = location;
        }
    }

    private static boolean s_started = false;
    private static String s_app_id = null;
    private static String s_app_signature = null;
    private static Activity s_activity = null;
    private static ChartboostDelegate s_delegate = null;
    private static CBLogging.Level s_logging_level = CBLogging.Level.NONE;

    private static final Set<String> s_cached_interstitials = new HashSet<String>();
    private static final Set<String> s_cached_more_apps = new HashSet<String>();
    private static final Set<String> s_cached_rewarded_videos = new HashSet<String>();

    private static Impression s_on_screen = null;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String app_id, String app_signature) {
        s_activity = activity;
        s_app_id = app_id;
        s_app_signature = app_signature;
        s_started = true;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        s_delegate = delegate;
    }

    public static void onCreate(Activity activity) {
        s_activity = activity;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        s_logging_level = level;
    }

    /**
     * Closes the impression on screen at once (dismiss without completion or reward) and returns
     * true. Returns false when nothing is on screen.
     */
    public static boolean onBackPressed() {
        final Impression impression = s_on_screen;
        if (!is_on_screen(impression)) {
            return false;
        }

        s_on_screen = null;
        impression.handler.removeCallbacks(impression.timed_end);
        impression.handler.post(new Runnable() {
            @Override
            public void run() {
                notify_dismissed(impression.kind, impression.location);
            }
        });
        return true;
    }

    // Interstitial
    public static void cacheInterstitial(String location) {
        cache(Kind.INTERSTITIAL, location);
    }

    public static boolean hasInterstitial(String location) {
        return has(Kind.INTERSTITIAL, location);
    }

    public static void showInterstitial(String location) {
        show(Kind.INTERSTITIAL, location);
    }

    // More apps
    public static void cacheMoreApps(String location) {
        cache(Kind.MORE_APPS, location);
    }

    public static boolean hasMoreApps(String location) {
        return has(Kind.MORE_APPS, location);
    }

    public static void showMoreApps(String location) {
        show(Kind.MORE_APPS, location);
    }

    // Rewarded video
    public static void cacheRewardedVideo(String location) {
        cache(Kind.REWARDED_VIDEO, location);
    }

    public static boolean hasRewardedVideo(String location) {
        return has(Kind.REWARDED_VIDEO, location);
    }

    public static void showRewardedVideo(String location) {
        show(Kind.REWARDED_VIDEO, location);
    }

    /* Private helpers */

    private static Set<String> cached_set(Kind kind) {
        switch (kind) {
            case INTERSTITIAL:
                return s_cached_interstitials;
            case MORE_APPS:
                return s_cached_more_apps;
            default:
                return s_cached_rewarded_videos;
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void cache(final Kind kind, final String location) {
        final CBError.CBImpressionError error;
        if (!s_started) {
            error = CBError.CBImpressionError.SESSION_NOT_STARTED;
        } else if (location == null || location.length() == 0) {
            error = CBError.CBImpressionError.INVALID_LOCATION;
        } else {
            error = null;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    notify_failed(kind, location, error);
                    return;
                }

                // One ad per kind and location: caching again keeps the single cached ad.
                cached_set(kind).add(location);
                notify_cached(kind, location);
            }
        });
    }

    private static boolean has(Kind kind, String location) {
        return location != null && cached_set(kind).contains(location);
    }

    private static void show(final Kind kind, final String location) {
        if (!has(kind, location)) {
            post(new Runnable() {
                @Override
                public void run() {
                    notify_failed(kind, location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            });
            return;
        }

        if (is_on_screen(s_on_screen)) {
            // Another impression is still on screen; this one stays cached.
            post(new Runnable() {
                @Override
                public void run() {
                    notify_failed(kind, location, CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
                }
            });
            return;
        }

        cached_set(kind).remove(location);

        final Impression impression = new Impression(kind, location);
        s_on_screen = impression;

        impression.timed_end = new Runnable() {
            @Override
            public void run() {
                if (s_on_screen == impression) {
                    s_on_screen = null;
                }

                if (kind == Kind.REWARDED_VIDEO) {
                    ChartboostDelegate delegate = s_delegate;
                    if (delegate != null) {
                        delegate.didCompleteRewardedVideo(location, REWARD_AMOUNT);
                    }
                }
                notify_dismissed(kind, location);
            }
        };

        impression.handler.post(new Runnable() {
            @Override
            public void run() {
                notify_displayed(kind, location);
            }
        });
        impression.handler.postDelayed(impression.timed_end, IMPRESSION_DURATION_MS);
    }

    /**
     * An impression is on screen while its timed end is still queued (not yet run, not cancelled
     * by onBackPressed).
     */
    private static boolean is_on_screen(Impression impression) {
        return impression != null && impression.handler.hasCallbacks(impression.timed_end);
    }

    private static void notify_cached(Kind kind, String location) {
        ChartboostDelegate delegate = s_delegate;
        if (delegate == null) {
            return;
        }
        switch (kind) {
            case INTERSTITIAL:
                delegate.didCacheInterstitial(location);
                break;
            case MORE_APPS:
                delegate.didCacheMoreApps(location);
                break;
            default:
                delegate.didCacheRewardedVideo(location);
                break;
        }
    }

    private static void notify_failed(Kind kind, String location, CBError.CBImpressionError error) {
        ChartboostDelegate delegate = s_delegate;
        if (delegate == null) {
            return;
        }
        switch (kind) {
            case INTERSTITIAL:
                delegate.didFailToLoadInterstitial(location, error);
                break;
            case MORE_APPS:
                delegate.didFailToLoadMoreApps(location, error);
                break;
            default:
                delegate.didFailToLoadRewardedVideo(location, error);
                break;
        }
    }

    private static void notify_displayed(Kind kind, String location) {
        ChartboostDelegate delegate = s_delegate;
        if (delegate == null) {
            return;
        }
        switch (kind) {
            case INTERSTITIAL:
                delegate.didDisplayInterstitial(location);
                break;
            case MORE_APPS:
                delegate.didDisplayMoreApps(location);
                break;
            default:
                delegate.didDisplayRewardedVideo(location);
                break;
        }
    }

    private static void notify_dismissed(Kind kind, String location) {
        ChartboostDelegate delegate = s_delegate;
        if (delegate == null) {
            return;
        }
        switch (kind) {
            case INTERSTITIAL:
                delegate.didDismissInterstitial(location);
                break;
            case MORE_APPS:
                delegate.didDismissMoreApps(location);
                break;
            default:
                delegate.didDismissRewardedVideo(location);
                break;
        }
    }
}
