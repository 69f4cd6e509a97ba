/* Stand-in for the IronSource SDK (not served by any registry here): the banner view made by
   IronSource.createBanner; IronSource.loadBanner fills it and reports to its BannerListener. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    private final ISBannerSize m_size;
    private BannerListener m_listener = null;
    private boolean m_destroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        m_size = size;
    }

    public void setBannerListener(BannerListener listener) {
        m_listener = listener;
    }

    BannerListener banner_listener() {
        return m_listener;
    }

    ISBannerSize banner_size() {
        return m_size;
    }

    boolean is_destroyed() {
        return m_destroyed;
    }

    void mark_destroyed() {
        m_destroyed = true;
    }
}
