/*
 * Tests GCVungleAndroid's incentivized flow end to end. Each test initializes with an app id, or
 * deliberately skips that, then requests a placement by alias and calls pump() so posted work
 * runs. It then checks the messages recorded under each listener name. Fixture setup resets the
 * static singletons by reflection, so no test sees another's placement or init state. The last
 * test reaches into the private m_incentivized field to fire Vungle callbacks by hand.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

/** Job 26: Vungle init and incentivized (reward on a completed view). */
public class VungleTest extends EngineHarness
{
    /** Vungle keeps one placement and one SDK state per process: each test starts them afresh. */
    @Before
    public void fresh_vungle() throws Exception
    {
        // Clearing the singletons makes the next init or instance() call build fresh objects.
        // Resetting s_initialized lets request_before_init_fails_to_load see an uninitialized SDK
        // even after earlier tests ran init.
        set_static(VunglePub.class, "s_instance", null);
        set_static(GCVungleAndroid.class, "s_initialized", false);
        set_static(GCVungleAndroid.class, "s_instance", null);
        GCVungleAndroid.set_callback_object("Ads");
    }

    private static void assert_json(String expected, String actual)
    {
        // Comparing parsed JSON trees makes key order and whitespace irrelevant, so only the keys
        // and values must match.
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    @Test
    public void completed_view_after_init_is_rewarded()
    {
        GCVungleAndroid.init("vungle_app");
        // pump() after init lets init's queued work finish before the request is made.
        pump();
        // The false flag asks for a load followed by a show, so the full sequence is expected:
        // loaded, displayed, reward and dismissed. Each plain message is the provider name, an
        // underscore and the alias, as in Vungle_bonus.
        GCVungleAndroid.instance().request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"bonus\"}", false);
        pump();

        assertEquals(asList("Vungle_bonus"), sent("incentivized_loaded_listener"));
        assertEquals(asList("Vungle_bonus"), sent("incentivized_displayed_listener"));
        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        assert_json("{\"GC_PROVIDER_NAME\":\"Vungle\",\"GC_PLACEMENT_ALIAS\":\"bonus\",\"REWARD_AMOUNT\":\"1\"}",
                sent("incentivized_reward_granted_listener").get(0));
        assertEquals(asList("Vungle_bonus"), sent("incentivized_dismissed_listener"));
    }

    @Test
    public void every_message_of_a_request_carries_that_requests_alias()
    {
        GCVungleAndroid.init("vungle_app");
        pump();
        GCVungleAndroid.instance().request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"spin\"}", true);
        pump();
        // Dropping the messages of the cache-only "spin" request means only the second request's
        // messages are counted below.
        UnityPlayer.sent_messages.clear();
        GCVungleAndroid.instance().request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"extra_life\"}", false);
        pump();
        // loaded, displayed, reward granted and dismissed, each as a track and a plain message
        assertEquals(nCopies(8, "extra_life"), aliases_sent("Vungle"));
    }

    @Test
    public void request_before_init_fails_to_load()
    {
        // No init ran after the reset, so the request fails to load and nothing is displayed.
        GCVungleAndroid.instance().request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"early\"}", false);
        pump();
        assertEquals(asList("Vungle_early"), sent("incentivized_failed_to_load_listener"));
        assertEquals(emptyList(), sent("incentivized_displayed_listener"));
    }

    @Test
    public void an_incomplete_view_is_not_rewarded_and_a_clicked_view_still_closes() throws Exception
    {
        GCVungleAndroid.init("vungle_app");
        pump();
        GCVungleAndroid.instance().request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"short\"}", true);
        pump();
        // A cache request only reports the ad loaded.
        assertEquals(asList("Vungle_short"), sent("incentivized_loaded_listener"));
        assertEquals(emptyList(), sent("incentivized_displayed_listener"));
        // The placement is private, so reflection fetches its platform ad; the test can then call
        // the Vungle callbacks directly instead of waiting for a real view.
        Field placement = GCVungleAndroid.class.getDeclaredField("m_incentivized");
        placement.setAccessible(true);
        VunglePlatformIncentivized ad = (VunglePlatformIncentivized)
                ((IncentivizedPlacementInfo) placement.get(GCVungleAndroid.instance())).get_platform_incentivized();

        // The arguments say the view was not completed after 12000 of 30000 ms. The reward then
        // fails with the message Incomplete instead of being granted.
        ad.onVideoView(false, 12000, 30000);

        assertEquals(emptyList(), sent("incentivized_reward_granted_listener"));
        assertEquals(1, sent("incentivized_reward_failed_to_grant_listener").size());
        assert_json("{\"GC_PROVIDER_NAME\":\"Vungle\",\"GC_PLACEMENT_ALIAS\":\"short\",\"REWARD_FAILED_MESSAGE\":\"Incomplete\"}",
                sent("incentivized_reward_failed_to_grant_listener").get(0));

        // With true (a click) the ad end gives both a clicked and a dismissed message. The
        // dismissal here comes without its track_ counterpart.
        ad.onAdEnd(true);
        assertEquals(asList("Vungle_short"), sent("incentivized_clicked_listener"));
        assertEquals(asList("Vungle_short"), sent("incentivized_dismissed_listener"));
        assertEquals(emptyList(), sent("track_incentivized_dismissed_listener"));
    }
}
