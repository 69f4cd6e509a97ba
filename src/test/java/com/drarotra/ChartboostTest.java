/*
 * Drives the Chartboost plug-in singleton through the entry points the engine calls and checks the
 * engine messages it sends back. Each test starts from the fresh activity EngineHarness launches,
 * then start() names the callback object and initialises the SDK. Requests go in as JSON built
 * from a two-key map, and pump() drains the main looper so the SDK's posted callbacks run. sent()
 * and methods_sent_to() then read the recorded messages in order. Some tests idle the looper only
 * once so they can click or press back while an ad is still up.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;

import java.util.*;

/** Job 21: Chartboost. */
public class ChartboostTest extends EngineHarness
{
    /**
     * The object the engine reaches through instance(); start() sets its callback object and
     * credentials again before every test.
     */
    private final GCChartboostAndroid chartboost = GCChartboostAndroid.instance();

    @Before
    public void start()
    {
        // This name is the object_name that methods_sent_to("ChartboostAds") filters on, so the
        // two must match.
        chartboost.set_callback_object("ChartboostAds");
        chartboost.onCreate("app_1", "signature_1");
    }

    /**
     * The two keys the plug-in reads from a request; the map form also goes straight to GCAdCommon
     * in the routing test.
     */
    private static HashMap<String, String> opts(String id, String alias)
    {
        HashMap<String, String> m = new HashMap<>();
        m.put("GC_PROVIDER_ID", id);
        m.put("GC_PLACEMENT_ALIAS", alias);
        return m;
    }

    /** A request's JSON as the engine sends it. */
    private static String request(String id, String alias)
    {
        // Gson writes the map as a flat JSON object holding the provider id and the alias.
        return new Gson().toJson(opts(id, alias));
    }

    private static Map<String, String> json(String s)
    {
        // The anonymous TypeToken subclass keeps the generic type, so Gson returns string values;
        // a reward amount comes back as "10", not as a number.
        return new Gson().fromJson(s, new TypeToken<Map<String, String>>() {}.getType());
    }

    @Test
    public void an_interstitial_request_caches_shows_and_dismisses()
    {
        // false asks for a show, not a cache only; one pump then runs the load, the display and
        // the dismissal, and each step arrives as a track_ message followed by its plain one.
        chartboost.request_interstitial(request("loc_menu", "menu"), false);
        pump();
        assertEquals(asList("track_interstitial_loaded_listener", "interstitial_loaded_listener",
                "track_interstitial_displayed_listener", "interstitial_displayed_listener",
                "track_interstitial_dismissed_listener", "interstitial_dismissed_listener"), methods_sent_to("ChartboostAds"));
        // The dismissed message names the provider and the alias joined by an underscore, not the
        // location id.
        assertEquals(asList("Chartboost_menu"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void a_click_skips_the_dismissed_message_of_its_own_showing_only()
    {
        // The first showing of each is clicked while on screen, the second is not.
        for (int showing = 0; showing < 2; showing++) {
            chartboost.request_interstitial(request("loc_promo", "promo"), false);
            // idle() runs only the tasks due now and leaves the delayed ones, so the ad is still
            // on screen when the click arrives.
            shadowOf(Looper.getMainLooper()).idle();
            // Calling the SDK delegate directly stands in for the user's click on the showing ad.
            if (showing == 0) GCChartboostAndroid.chartboost_sdk_delegate().didClickInterstitial("loc_promo");
            pump();
            chartboost.request_incentivized(request("loc_promo_video", "promo_video"), false);
            shadowOf(Looper.getMainLooper()).idle();
            if (showing == 0) GCChartboostAndroid.chartboost_sdk_delegate().didClickRewardedVideo("loc_promo_video");
            pump();
        }
        // Two showings, but only one track dismissed message: the first showing was clicked, so
        // its own dismissal was not reported, while the unclicked second one was.
        assertEquals(asList("Chartboost_promo"), sent("track_interstitial_dismissed_listener"));
        assertEquals(asList("Chartboost_promo_video"), sent("track_incentivized_dismissed_listener"));
    }

    @Test
    public void more_games_is_cached_as_more_apps_and_shown_by_the_next_request()
    {
        // true caches without showing; the test expects the "more_games" location to land in the
        // more-apps cache rather than the interstitial cache.
        chartboost.request_interstitial(request("more_games", "more"), true);
        pump();
        assertEquals(asList("track_interstitial_loaded_listener", "interstitial_loaded_listener"), methods_sent_to("ChartboostAds"));
        assertTrue(Chartboost.hasMoreApps("more_games"));
        assertFalse(Chartboost.hasInterstitial("more_games"));

        // The next request with false shows what was cached; after display and dismissal the
        // more-apps cache is empty again.
        chartboost.request_interstitial(request("more_games", "more"), false);
        pump();
        assertEquals(asList("Chartboost_more"), sent("interstitial_displayed_listener"));
        assertEquals(asList("Chartboost_more"), sent("interstitial_dismissed_listener"));
        assertFalse(Chartboost.hasMoreApps("more_games"));
    }

    @Test
    public void an_incentivized_video_watched_to_the_end_grants_its_reward()
    {
        chartboost.request_incentivized(request("loc_bonus", "bonus"), false);
        pump();
        assertEquals(asList("Chartboost_bonus"), sent("incentivized_displayed_listener"));
        List<String> rewards = sent("incentivized_reward_granted_listener");
        assertEquals(1, rewards.size());
        // The amount arrives from the SDK and is read back from the reward JSON as the string
        // "10".
        assertEquals("10", json(rewards.get(0)).get("REWARD_AMOUNT"));
        assertEquals("bonus", json(rewards.get(0)).get("GC_PLACEMENT_ALIAS"));
        assertEquals(asList("Chartboost_bonus"), sent("incentivized_dismissed_listener"));
    }

    @Test
    public void back_closes_a_video_early_without_reward_and_a_zero_reward_is_no_reward()
    {
        chartboost.request_incentivized(request("loc_back", "back"), false);
        // Only the tasks due now run, so the video is displayed but has not finished when back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle(); // cached and shown; still playing
        assertEquals(asList("Chartboost_back"), sent("incentivized_displayed_listener"));
        chartboost.back_button_pressed();
        pump();
        // The video closes early, and the empty granted list checked below covers this showing as
        // well.
        assertEquals(asList("Chartboost_back"), sent("incentivized_dismissed_listener"));

        chartboost.request_incentivized(request("loc_zero", "zero"), true);
        pump();
        // The completion callback is called by hand with an amount of 0, and the test expects a
        // failure message instead of a grant.
        GCChartboostAndroid.chartboost_sdk_delegate().didCompleteRewardedVideo("loc_zero", 0);
        assertEquals(Collections.emptyList(), sent("incentivized_reward_granted_listener"));
        List<String> failures = sent("incentivized_reward_failed_to_grant_listener");
        assertEquals(1, failures.size());
        assertEquals("No Reward", json(failures.get(0)).get("REWARD_FAILED_MESSAGE"));
        assertEquals("zero", json(failures.get(0)).get("GC_PLACEMENT_ALIAS"));
    }

    @Test
    public void create_platform_answers_ad_system_requests()
    {
        List<PlatformInterstitial> interstitials = new ArrayList<>();
        List<PlatformIncentivized> incentives = new ArrayList<>();
        // GCAdCommon sends a request_interstitial engine message; the test reads it back and
        // answers it below, as the engine's AdSystem would.
        GCAdCommon.request_platform_interstitial("Chartboost", opts("loc_routed", "routed"), interstitials::add);
        GCAdCommon.request_platform_incentivized("Chartboost", opts("loc_routed_video", "video"), incentives::add);
        // Answering the request is expected to hand the built ad to the consumer at once, since
        // get(0) is read right after.
        chartboost.create_platform_interstitial(sent("request_interstitial").get(0));
        chartboost.create_platform_incentivized(sent("request_incentivized").get(0));

        List<String> calls = new ArrayList<>();
        // A recording proxy stands in for the ad system's delegate so the callbacks can be checked
        // by name.
        interstitials.get(0).set_generic_delegate(recorder(GenericInterstitialDelegate.class, calls));
        incentives.get(0).set_generic_delegate(recorder(GenericIncentivizedDelegate.class, calls));
        interstitials.get(0).load();
        incentives.get(0).load();
        pump();
        // The callbacks come in load order, and the track message still names the alias given in
        // the request.
        assertEquals(asList("interstitial_loaded", "incentivized_loaded"), calls);
        assertEquals(asList("Chartboost_routed"), sent("track_interstitial_loaded_listener"));
    }
}
