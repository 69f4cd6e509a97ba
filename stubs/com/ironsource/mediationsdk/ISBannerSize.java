/* Stand-in for the IronSource SDK (not served by any registry here): banner sizes in dp; only the
   standard 320x50 BANNER. */
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int m_width_dp;
    private final int m_height_dp;

    private ISBannerSize(int width_dp, int height_dp) {
        m_width_dp = width_dp;
        m_height_dp = height_dp;
    }

    int width_dp() {
        return m_width_dp;
    }

    int height_dp() {
        return m_height_dp;
    }
}
