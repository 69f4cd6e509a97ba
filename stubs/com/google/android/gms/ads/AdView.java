/* Stand-in for the AdMob SDK (not served by any registry here): a banner view. loadAd fills any
   non-empty ad unit id with one plain coloured child view of the banner's size (onAdLoaded) and
   fails an empty id or a missing size with ERROR_CODE_INVALID_REQUEST. Callbacks are posted to
   the main looper; none arrive after destroy. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String m_ad_unit_id = null;
    private AdSize m_ad_size = null;
    private AdListener m_listener = null;
    private boolean m_is_destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String ad_unit_id) {
        m_ad_unit_id = ad_unit_id;
    }

    public void setAdSize(AdSize ad_size) {
        m_ad_size = ad_size;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean is_valid = m_ad_unit_id != null && m_ad_unit_id.length() > 0 && m_ad_size != null;
        final AdSize ad_size = m_ad_size;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_is_destroyed) {
                    return;
                }
                if (!is_valid) {
                    if (m_listener != null) {
                        m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                show_banner(ad_size);
                if (m_listener != null) {
                    m_listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        m_is_destroyed = true;
        removeAllViews();
    }

    private void show_banner(AdSize ad_size) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width_px = ad_size.m_width_dp == AdSize.FULL_WIDTH
                ? metrics.widthPixels
                : Math.round(ad_size.m_width_dp * metrics.density);
        int height_px = Math.round(ad_size.m_height_dp * metrics.density);

        View banner = new View(getContext());
        banner.setBackgroundColor(Color.rgb(66, 133, 244));
        removeAllViews();
        addView(banner, new FrameLayout.LayoutParams(width_px, height_px));
    }
}
