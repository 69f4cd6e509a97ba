/* Stand-in for the InMobi SDK (not served by any registry here): a banner view for one placement
   id. load() fills after InMobiSdk.init for placement ids above 0 by putting one plain 320x50 dp
   view into this layout, then calls onAdLoadSucceeded (posted to the main looper). */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;


public class InMobiBanner extends FrameLayout {

    private static final int BANNER_WIDTH_DP = 320;
    private static final int BANNER_HEIGHT_DP = 50;

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
    }

    private final long m_placement_id;
    private BannerAdListener m_listener = null;

    public InMobiBanner(Context context, long placement_id) {
        super(context);
        m_placement_id = placement_id;
    }

    public void setListener(BannerAdListener listener) {
        m_listener = listener;
    }

    public void load() {
        final InMobiAdRequestStatus failure = InMobiAdRequestStatus.load_failure(m_placement_id);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    if (m_listener != null) {
                        m_listener.onAdLoadFailed(InMobiBanner.this, failure);
                    }
                    return;
                }

                float density = getResources().getDisplayMetrics().density;
                View creative = new View(getContext());
                creative.setBackgroundColor(Color.DKGRAY);
                removeAllViews();
                addView(creative, new FrameLayout.LayoutParams(
                        Math.round(BANNER_WIDTH_DP * density), Math.round(BANNER_HEIGHT_DP * density)));

                if (m_listener != null) {
                    m_listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        });
    }
}
