/*
 * Checks how MarketUtilities picks a store URL to open and how it launches an installed app.
 * Robolectric's package manager shadow decides which VIEW intents resolve. Each test registers
 * handlers only for the URLs that should succeed, then reads the started intents back one at a
 * time with next_url. Because handlers accumulate within a test, the Amazon case reveals the order
 * in which URLs are tried: each open lands on the earliest-tried URL that has a handler.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 11: the market utilities. */
public class MarketUtilitiesTest extends EngineHarness
{
    /**
     * Package manager shadow of the test activity; handle() registers resolvers on it.
     */
    private ShadowPackageManager pm;

    @Before
    public void no_handlers_unless_added()
    {
        // A real device throws ActivityNotFoundException for a URL nothing handles.
        shadowOf(activity.getApplication()).checkActivities(true);
        pm = shadowOf(activity.getPackageManager());
    }

    /**
     * Registers one handler activity for a VIEW intent on exactly this URL; any URL not registered
     * stays unresolved.
     */
    private void handle(String url)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.handler";
        info.activityInfo.name = "com.handler.View";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /** The URL of the next activity started, or null when none was. */
    private String next_url()
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Every store open must be a VIEW intent carrying FLAG_ACTIVITY_NEW_TASK, so a missing
        // flag fails the test here instead of returning the URL.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent.getDataString();
    }

    @Test
    public void open_market_opens_the_store_page_of_the_package()
    {
        handle("market://details?id=com.example.game");
        MarketUtilities.open_market("com.example.game", false);
        assertEquals("market://details?id=com.example.game", next_url());
        // A second read gives null, showing that only one activity was started and no fallback
        // followed the successful open.
        assertNull(next_url());
    }

    @Test
    public void without_a_market_app_the_play_web_page_opens()
    {
        handle("http://play.google.com/store/apps/details?id=com.example.game");
        MarketUtilities.open_market("com.example.game", false);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.game", next_url());
        assertNull(next_url());
    }

    @Test
    public void amazon_devices_try_the_amazon_store_then_a_market_then_the_amazon_web_page()
    {
        handle("http://www.amazon.com/gp/mas/dl/android?p=com.example.game");
        MarketUtilities.open_market("com.example.game", true);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.game", next_url());

        handle("market://details?id=com.example.game");
        MarketUtilities.open_market("com.example.game", true);
        assertEquals("market://details?id=com.example.game", next_url());

        handle("amzn://apps/android?p=com.example.game");
        MarketUtilities.open_market("com.example.game", true);
        assertEquals("amzn://apps/android?p=com.example.game", next_url());
        assertNull(next_url());
    }

    @Test
    public void an_installed_app_is_launched_and_a_missing_one_opens_its_market_page_only_when_asked()
    {
        // Installs a package with a MAIN/LAUNCHER activity so that a launch intent for it resolves
        // to that component.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.installed";
        pm.installPackage(game);
        ComponentName main = new ComponentName("com.example.installed", "com.example.installed.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        assertTrue(MarketUtilities.is_application_installed("com.example.installed"));
        // The installed package is started through its launcher component with NEW_TASK, and no
        // store page is opened.
        MarketUtilities.launch_application("com.example.installed", true, false);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(next_url());

        assertFalse(MarketUtilities.is_application_installed("com.example.missing"));
        // With the first flag false, a missing package starts nothing at all.
        MarketUtilities.launch_application("com.example.missing", false, false);
        assertNull(next_url());

        handle("amzn://apps/android?p=com.example.missing");
        MarketUtilities.launch_application("com.example.missing", true, true);
        assertEquals("amzn://apps/android?p=com.example.missing", next_url());
    }
}
