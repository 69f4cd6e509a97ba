/* Stand-in for the AdMob SDK (not served by any registry here): a banner size in dp. A width of
   FULL_WIDTH means the full screen width. */
package com.google.android.gms.ads;

public final class AdSize {
    static final int FULL_WIDTH = -1;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);
    public static final AdSize BANNER = new AdSize(320, 50);

    final int m_width_dp;
    final int m_height_dp;

    private AdSize(int width_dp, int height_dp) {
        m_width_dp = width_dp;
        m_height_dp = height_dp;
    }
}
