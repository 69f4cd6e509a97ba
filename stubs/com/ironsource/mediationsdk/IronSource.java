/* Stand-in for the IronSource SDK (not served by any registry here): rewarded video, offerwall,
   interstitial and banner, all filling only after init(). Rewarded video caches by itself (ready
   once init's posted task has run, and again after each show); every rewarded video and every
   offerwall visit grants a fixed reward of 10. All listener calls are posted to the main looper. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    /** Reward for each rewarded video and credits earned on each offerwall visit. */
    private static final int REWARD_AMOUNT = 10;

    private static final int ERROR_NOT_INITIALIZED = 508;
    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    private static final int ERROR_EMPTY_PLACEMENT = 510;
    private static final int ERROR_OFFERWALL_NOT_AVAILABLE = 520;

    private static boolean s_initialized = false;
    private static String s_app_key = null;
    private static String s_user_id = null;
    private static boolean s_consent = false;
    private static boolean s_adapters_debug = false;
    private static LogListener s_log_listener = null;

    private static RewardedVideoListener s_rewarded_video_listener = null;
    private static OfferwallListener s_offerwall_listener = null;
    private static InterstitialListener s_interstitial_listener = null;

    private static boolean s_rewarded_video_available = false;
    private static boolean s_offerwall_available = false;
    private static boolean s_interstitial_ready = false;

    /** Offerwall credits the listener has not taken yet, and all credits earned so far. */
    private static int s_pending_credits = 0;
    private static int s_total_credits = 0;

    private IronSource() {
    }

    /* Settings (stored only) */

    public static void setAdaptersDebug(boolean enabled) {
        s_adapters_debug = enabled;
    }

    /**
     * The log listener is stored but never called in this stub, unlike the IronSource SDK, which
     * delivers its log messages to it.
     */
    public static void setLogListener(LogListener listener) {
        s_log_listener = listener;
    }

    public static void setUserId(String user_id) {
        s_user_id = user_id;
    }

    public static void setConsent(boolean consent) {
        s_consent = consent;
    }

    /**
     * Once the posted start-up has run, a rewarded video and the offerwall are available and the
     * listeners set by then are told so. Calls after the first are ignored.
     */
    public static void init(Activity activity, String app_key) {
        if (s_initialized) {
            return;
        }
        s_initialized = true;
        s_app_key = app_key;

        // Availability here comes from one posted task with no network request, unlike the
        // IronSource SDK, which fetches its configuration and ads from its servers before
        // reporting availability.
        post(new Runnable() {
            @Override
            public void run() {
                s_rewarded_video_available = true;
                if (s_rewarded_video_listener != null) {
                    s_rewarded_video_listener.onRewardedVideoAvailabilityChanged(true);
                }

                s_offerwall_available = true;
                if (s_offerwall_listener != null) {
                    s_offerwall_listener.onOfferwallAvailable(true);
                }
            }
        });
    }

    /* Offerwall */

    public static void setOfferwallListener(OfferwallListener listener) {
        s_offerwall_listener = listener;
    }

    /**
     * Opens the offerwall, where the user earns REWARD_AMOUNT credits, then closes it. Credits the
     * listener does not take (returns false) stay pending for getOfferwallCredits().
     */
    public static void showOfferwall() {
        if (!s_initialized || !s_offerwall_available) {
            final IronSourceError error = !s_initialized
                    ? new IronSourceError(ERROR_NOT_INITIALIZED, "Offerwall not initialized")
                    : new IronSourceError(ERROR_OFFERWALL_NOT_AVAILABLE, "Offerwall not available");
            post(new Runnable() {
                @Override
                public void run() {
                    if (s_offerwall_listener != null) {
                        s_offerwall_listener.onOfferwallShowFailed(error);
                    }
                }
            });
            return;
        }

        // No offerwall screen is displayed in this stub; open, credit and close run back to back
        // in one main-looper task, unlike the IronSource SDK, which opens a full-screen offerwall
        // and credits the user only after they complete offers.
        post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener listener = s_offerwall_listener;
                if (listener != null) {
                    listener.onOfferwallOpened();
                }

                s_total_credits += REWARD_AMOUNT;
                boolean taken = listener != null
                        && listener.onOfferwallAdCredited(REWARD_AMOUNT, s_total_credits, false);
                if (!taken) {
                    s_pending_credits += REWARD_AMOUNT;
                }

                if (listener != null) {
                    listener.onOfferwallClosed();
                }
            }
        });
    }

    /** Offers the pending credits again; with none pending nothing is called. */
    public static void getOfferwallCredits() {
        if (!s_initialized) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (s_offerwall_listener != null) {
                        s_offerwall_listener.onGetOfferwallCreditsFailed(
                                new IronSourceError(ERROR_NOT_INITIALIZED, "Offerwall not initialized"));
                    }
                }
            });
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (s_pending_credits <= 0 || s_offerwall_listener == null) {
                    return;
                }
                // Pending credits are offered again without any server query in this stub, unlike
                // the IronSource SDK, which asks its servers for credits earned since the last
                // check.
                if (s_offerwall_listener.onOfferwallAdCredited(s_pending_credits, s_total_credits, false)) {
                    s_pending_credits = 0;
                }
            }
        });
    }

    /* Rewarded video */

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        s_rewarded_video_listener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return s_rewarded_video_available;
    }

    public static void showRewardedVideo(final String placement_name) {
        final IronSourceError error = show_error(placement_name, s_rewarded_video_available);
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (s_rewarded_video_listener != null) {
                        s_rewarded_video_listener.onRewardedVideoAdShowFailed(error);
                    }
                }
            });
            return;
        }

        s_rewarded_video_available = false;

        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = s_rewarded_video_listener;
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoAdStarted();
                    listener.onRewardedVideoAdEnded();
                    // The reward is a fixed 10 for every placement in this stub, unlike the
                    // IronSource SDK, which takes the reward name and amount from the placement's
                    // settings on its dashboard.
                    listener.onRewardedVideoAdRewarded(new Placement(placement_name, REWARD_AMOUNT));
                    listener.onRewardedVideoAdClosed();
                    listener.onRewardedVideoAvailabilityChanged(false);
                }

                // The next video loads by itself.
                post(new Runnable() {
                    @Override
                    public void run() {
                        s_rewarded_video_available = true;
                        if (s_rewarded_video_listener != null) {
                            s_rewarded_video_listener.onRewardedVideoAvailabilityChanged(true);
                        }
                    }
                });
            }
        });
    }

    /** Why a show cannot run, or null when it can. */
    private static IronSourceError show_error(String placement_name, boolean ready) {
        if (placement_name == null || placement_name.length() == 0) {
            return new IronSourceError(ERROR_EMPTY_PLACEMENT, "Empty placement");
        }
        return ready ? null : new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show");
    }

    /* Interstitial */

    public static void setInterstitialListener(InterstitialListener listener) {
        s_interstitial_listener = listener;
    }

    public static void loadInterstitial() {
        final boolean initialized = s_initialized;

        post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    if (s_interstitial_listener != null) {
                        s_interstitial_listener.onInterstitialAdLoadFailed(
                                new IronSourceError(ERROR_NOT_INITIALIZED, "Interstitial not initialized"));
                    }
                    return;
                }

                s_interstitial_ready = true;
                if (s_interstitial_listener != null) {
                    s_interstitial_listener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return s_interstitial_ready;
    }

    public static void showInterstitial(String placement_name) {
        final IronSourceError error = show_error(placement_name, s_interstitial_ready);
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (s_interstitial_listener != null) {
                        s_interstitial_listener.onInterstitialAdShowFailed(error);
                    }
                }
            });
            return;
        }

        s_interstitial_ready = false;

        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = s_interstitial_listener;
                if (listener != null) {
                    listener.onInterstitialAdOpened();
                    listener.onInterstitialAdShowSucceeded();
                    listener.onInterstitialAdClosed();
                }
            }
        });
    }

    /* Banner */

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size != null ? size : ISBannerSize.BANNER);
    }

    /**
     * Puts one plain view of the banner's size into the layout and calls the layout's
     * BannerListener (the one set when the posted task runs).
     */
    public static void loadBanner(final IronSourceBannerLayout banner, String placement_name) {
        if (banner == null) {
            return;
        }

        final IronSourceError error;
        if (!s_initialized) {
            error = new IronSourceError(ERROR_NOT_INITIALIZED, "Banner not initialized");
        } else if (placement_name == null || placement_name.length() == 0) {
            error = new IronSourceError(ERROR_EMPTY_PLACEMENT, "Empty placement");
        } else {
            error = null;
        }

        post(new Runnable() {
            @Override
            public void run() {
                if (banner.is_destroyed()) {
                    return;
                }

                if (error != null) {
                    if (banner.banner_listener() != null) {
                        banner.banner_listener().onBannerAdLoadFailed(error);
                    }
                    return;
                }

                // The banner is one plain dark grey view in this stub, unlike the IronSource SDK,
                // which fills the layout with an ad creative served by a network.
                float density = banner.getResources().getDisplayMetrics().density;
                View creative = new View(banner.getContext());
                creative.setBackgroundColor(Color.DKGRAY);
                banner.removeAllViews();
                banner.addView(creative, new FrameLayout.LayoutParams(
                        Math.round(banner.banner_size().width_dp() * density),
                        Math.round(banner.banner_size().height_dp() * density)));

                if (banner.banner_listener() != null) {
                    banner.banner_listener().onBannerAdLoaded();
                }
            }
        });
    }

    /** Removes the banner's content and detaches its listener; pending loads are dropped. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        banner.removeAllViews();
        banner.setBannerListener(null);
        banner.mark_destroyed();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
