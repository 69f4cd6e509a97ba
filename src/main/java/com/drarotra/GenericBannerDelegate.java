package com.drarotra;

import android.view.View;

/**
 * Receives the lifetime events of a platform banner.
 */
public interface GenericBannerDelegate
{
    void banner_loaded(View view);
    void banner_failed_to_load();
    void banner_clicked();
    void banner_closed();
    void banner_left_application();
}
