/*
 * Checks that GCAppsFlyer's static tracking calls reach the AppsFlyerLib stub, which records each
 * event's name and value map in tracked_events. Each test starts with the record cleared. Events
 * with a name are sent with AppsFlyer's standard names and keys, such as af_purchase and
 * af_revenue. Events are dropped when the name is empty or null, when s_initialized is false, and
 * when onCreate runs for a game whose package has no development key.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 16: AppsFlyer event tracking. */
public class AppsFlyerTest extends EngineHarness
{
    @Before
    public void no_events_yet()
    {
        // The stub's event list lives in a singleton, so events from earlier tests would otherwise
        // remain.
        AppsFlyerLib.getInstance().tracked_events.clear();
    }

    /** The events AppsFlyer got, as "name=values". */
    private static List<String> tracked()
    {
        List<String> events = new ArrayList<>();
        for (AppsFlyerLib.TrackedEvent event : AppsFlyerLib.getInstance().tracked_events) {
            // The values print as the map's toString, for example {af_quantity=3}.
            events.add(event.event_name + "=" + event.event_values);
        }
        return events;
    }

    @Test
    public void events_reach_appsflyer_with_their_values()
    {
        GCAppsFlyer.track_event("tutorial_done");
        GCAppsFlyer.track_event_with_value("coins_spent", 3);
        GCAppsFlyer.track_purchase(4.99f);
        GCAppsFlyer.track_player_level(7);
        assertEquals(Arrays.asList("tutorial_done={}", "coins_spent={af_quantity=3}",
                "af_purchase={af_revenue=4.99}", "af_level_achieved={af_level=7}"), tracked());
        // assertEquals boxes 4.99f as a Float, so this passes only if the revenue is stored as a
        // Float, not a Double or a string.
        assertEquals(4.99f, AppsFlyerLib.getInstance().tracked_events.get(2).event_values.get("af_revenue"));
    }

    @Test
    public void events_before_start_or_without_a_name_are_dropped() throws Exception
    {
        GCAppsFlyer.track_event("");
        GCAppsFlyer.track_event_with_value(null, 1);

        // Forcing the flag off makes even purchases, which carry no name argument, get dropped.
        set_static(GCAppsFlyer.class, "s_initialized", false);
        GCAppsFlyer.track_event("too_early");
        GCAppsFlyer.track_purchase(1.0f);
        assertEquals(new ArrayList<String>(), tracked());
    }

    /** A game whose package holds no AppsFlyerDevelopmentKey string. */
    public static class GameWithoutKey extends Activity
    {
        @Override
        public String getPackageName()
        {
            // Lookups made by package name now go to the "android" package instead of the test
            // app's.
            return "android";
        }
    }

    @Test
    public void a_game_without_the_key_starts_with_tracking_off() throws Exception
    {
        // onCreate reads the activity that NativeUtilities holds, so this swaps in the keyless
        // game.
        set_static(NativeUtilities.class, "s_activity", Robolectric.buildActivity(GameWithoutKey.class).create().get());
        set_static(GCAppsFlyer.class, "s_initialized", false);
        GCAppsFlyer.onCreate(null);
        GCAppsFlyer.track_event("tutorial_done");
        assertEquals(new ArrayList<String>(), tracked());
    }
}
