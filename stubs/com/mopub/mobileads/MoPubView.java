/* Stand-in for the MoPub SDK (not served by any registry here): a banner view for one ad unit.
   The served creative alternates so that a refresh can switch formats: each filled load of a view
   replaces its content with the next creative of a small fixed inventory, served in turn - first
   a standard 320x50 banner, then a 300x250 MRAID medium rectangle, then the standard banner again,
   and so on. An empty ad unit fails (no fill while MoPub internal ads are force-disabled).
   Listener calls are posted to the main looper. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;


public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode error_code);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /** The fixed inventory, served in this order: width dp, height dp, MRAID. */
    private static final int[] CREATIVE_WIDTH_DP = {320, 300};
    private static final int[] CREATIVE_HEIGHT_DP = {50, 250};
    private static final boolean[] CREATIVE_IS_MRAID = {false, true};

    private String m_ad_unit_id = null;
    private BannerAdListener m_listener = null;
    private int m_timeout = 0;
    private boolean m_destroyed = false;

    /** Index of the creative the next filled load serves. */
    private int m_next_creative = 0;

    // The creative on show (none before the first fill and after destroy).
    private boolean m_has_mraid_banner = false;
    private int m_ad_width_dp = 0;
    private int m_ad_height_dp = 0;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String ad_unit_id) {
        m_ad_unit_id = ad_unit_id;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        m_listener = listener;
    }

    public void setTimeout(int timeout) {
        m_timeout = timeout;
    }

    public void loadAd() {
        if (m_destroyed) {
            return;
        }

        final MoPubErrorCode error = MoPubErrorCode.load_error(m_ad_unit_id);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_destroyed) {
                    return;
                }

                if (error != null) {
                    if (m_listener != null) {
                        m_listener.onBannerFailed(MoPubView.this, error);
                    }
                    return;
                }

                int creative_index = m_next_creative;
                m_next_creative = (m_next_creative + 1) % CREATIVE_IS_MRAID.length;
                show_creative(creative_index);

                if (m_listener != null) {
                    m_listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        m_destroyed = true;
        m_listener = null;
        removeAllViews();
        m_has_mraid_banner = false;
        m_ad_width_dp = 0;
        m_ad_height_dp = 0;
    }

    public boolean hasMraidBanner() {
        return m_has_mraid_banner;
    }

    /** Width in dp of the creative on show (0 when none). */
    public int getAdWidth() {
        return m_ad_width_dp;
    }

    /** Height in dp of the creative on show (0 when none). */
    public int getAdHeight() {
        return m_ad_height_dp;
    }

    private void show_creative(int index) {
        m_has_mraid_banner = CREATIVE_IS_MRAID[index];
        m_ad_width_dp = CREATIVE_WIDTH_DP[index];
        m_ad_height_dp = CREATIVE_HEIGHT_DP[index];

        float density = getResources().getDisplayMetrics().density;
        View creative = new View(getContext());
        creative.setBackgroundColor(m_has_mraid_banner ? Color.GRAY : Color.DKGRAY);
        removeAllViews();
        addView(creative, new FrameLayout.LayoutParams(
                Math.round(m_ad_width_dp * density), Math.round(m_ad_height_dp * density)));
    }
}
