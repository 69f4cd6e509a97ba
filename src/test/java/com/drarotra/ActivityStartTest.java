/*
 * Checks what the activity's start has already done by the time each test runs: the Play services
 * check and its recovery dialog, the advertising id lookup, AppsFlyer startup and the hidden
 * system bars. The second test feeds a cancelled recovery result to the activity, then pauses and
 * resumes it, and expects no new dialog.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the activity's start. */
public class ActivityStartTest extends EngineHarness
{
    @Test
    public void start_checks_play_services_looks_up_the_ad_id_starts_appsflyer_and_hides_the_bars() throws Exception
    {
        // Play services is missing here, so its recovery dialog is offered.
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertNotNull(recovery);
        assertTrue(recovery.isShowing());
        assertFalse(GooglePlayServicesActivityListener.is_google_play_available());

        // No advertising id service here: the lookup falls back to ANDROID_ID.
        for (int i = 0; i < 100 && DeviceUtilities.get_advertiser_id() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(ANDROID_ID, DeviceUtilities.get_advertiser_id());
        assertFalse(DeviceUtilities.is_ad_tracking_enabled());

        // AppsFlyer started with the development key, so events are tracked.
        GCAppsFlyer.track_event("level_up");
        assertEquals("level_up", AppsFlyerLib.getInstance().tracked_events.get(0).event_name);

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking each flag checks that it is set without caring about the other visibility bits.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void a_declined_play_services_install_is_not_offered_again() throws Exception
    {
        // Resetting first means the null check at the end sees only dialogs created after the
        // cancel; the pause and resume give the listener its chance to offer the dialog again.
        ShadowDialog.reset();
        activity.onActivityResult(GooglePlayServicesActivityListener.REQUEST_CODE_RECOVER_PLAY_SERVICES, Activity.RESULT_CANCELED, null);
        activity.onPause();
        activity.onResume();
        assertTrue(GooglePlayServicesActivityListener.has_user_declined_install());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
