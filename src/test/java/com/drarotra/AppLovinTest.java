/*
 * Drives the AppLovin bridge through direct JSON requests and through ads routed by GCAdCommon,
 * and checks the messages sent to "AppLovinAds". Setup gives each test a new singleton, sets the
 * callback object, starts the SDK and runs its posted work. The direct tests check the message
 * order for interstitials and incentivized videos, caching, and the rule that the showing
 * request's alias replaces a cached request's alias. The routed tests call the SDK listener
 * methods (adClicked, videoPlaybackEnded, userRewardVerified, adHidden) directly, to check which
 * showing a click affects and when a reward is granted or refused.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.*;

/** Job 20: AppLovin. */
public class AppLovinTest extends EngineHarness
{
    private GCAppLovinAndroid applovin;

    @Before
    public void init() throws Exception
    {
        // Clearing the singleton keeps cached ads from an earlier test out of this one.
        set_static(GCAppLovinAndroid.class, "s_instance", null);
        applovin = GCAppLovinAndroid.instance();
        GCAppLovinAndroid.set_callback_object("AppLovinAds");
        GCAppLovinAndroid.init_applovin();
        // Without this pump, work posted by the SDK start could run in the middle of a test and
        // add messages.
        pump();
    }

    private static Map<String, String> map(String... kv)
    {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static List<String> values(String method, String key)
    {
        List<String> values = new ArrayList<>();
        // Each message of the method is parsed as a JSON map, and the value under key is
        // collected. A missing key adds null.
        for (String m : sent(method)) values.add(new Gson().<Map<String, String>>fromJson(m, new TypeToken<Map<String, String>>() {}.getType()).get(key));
        return values;
    }

    @Test
    public void an_incentivized_request_shows_the_video_and_grants_the_reward()
    {
        applovin.request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"bonus\"}", false);
        pump();
        assertEquals(asList("track_incentivized_loaded_listener", "incentivized_loaded_listener",
                "track_incentivized_displayed_listener", "incentivized_displayed_listener",
                "track_incentivized_reward_granted_listener", "incentivized_reward_granted_listener",
                "track_incentivized_dismissed_listener", "incentivized_dismissed_listener"), methods_sent_to("AppLovinAds"));
        // The reward amount arrives as a string inside the JSON payload.
        assertEquals(asList("10"), values("incentivized_reward_granted_listener", "REWARD_AMOUNT"));
        assertEquals(asList("bonus"), values("incentivized_reward_granted_listener", "GC_PLACEMENT_ALIAS"));
        // Unlike the reward message, the dismissed payload is the plain "AppLovin_" + alias and
        // not JSON.
        assertEquals(asList("AppLovin_bonus"), sent("incentivized_dismissed_listener"));
    }

    @Test
    public void a_cached_interstitial_only_reports_loaded_until_a_request_that_shows_it()
    {
        applovin.request_interstitial("{\"GC_PLACEMENT_ALIAS\":\"menu\"}", true);
        pump();
        assertEquals(asList("track_interstitial_loaded_listener", "interstitial_loaded_listener"), methods_sent_to("AppLovinAds"));
        // The AppLovin bridge keeps a single cached interstitial, so no ad unit is passed.
        assertTrue(applovin.has_cached_interstitial());

        UnityPlayer.sent_messages.clear();
        applovin.request_interstitial("{\"GC_PLACEMENT_ALIAS\":\"menu\"}", false);
        pump();
        assertEquals(asList("AppLovin_menu"), sent("interstitial_displayed_listener"));
        assertEquals(asList("AppLovin_menu"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void every_message_of_a_request_carries_that_requests_alias()
    {
        applovin.request_interstitial("{\"GC_PLACEMENT_ALIAS\":\"victory\"}", true);
        pump();
        UnityPlayer.sent_messages.clear();
        // The ad cached under "victory" is shown for "arena", and all six messages use the showing
        // request's alias.
        applovin.request_interstitial("{\"GC_PLACEMENT_ALIAS\":\"arena\"}", false);
        pump();
        // loaded, displayed and dismissed, each as a track and a plain message
        assertEquals(Collections.nCopies(6, "arena"), aliases_sent("AppLovin"));

        applovin.request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"daily_gift\"}", true);
        pump();
        UnityPlayer.sent_messages.clear();
        // The same rule holds for incentivized videos, which send two more messages for the
        // reward.
        applovin.request_incentivized("{\"GC_PLACEMENT_ALIAS\":\"crafting\"}", false);
        pump();
        // loaded, displayed, reward granted and dismissed
        assertEquals(Collections.nCopies(8, "crafting"), aliases_sent("AppLovin"));
    }

    @Test
    public void routed_ads_report_each_showing_and_a_click_skips_the_dismissed_message_of_its_own_showing_only()
    {
        List<PlatformInterstitial> interstitials = new ArrayList<>();
        List<PlatformIncentivized> incentives = new ArrayList<>();
        GCAdCommon.request_platform_interstitial("AppLovin", map("GC_PLACEMENT_ALIAS", "shop"), interstitials::add);
        GCAdCommon.request_platform_incentivized("AppLovin", map("GC_PLACEMENT_ALIAS", "rules"), incentives::add);
        applovin.create_platform_interstitial(sent("request_interstitial").get(0));
        applovin.create_platform_incentivized(sent("request_incentivized").get(0));
        // The casts give access to the SDK listener methods that the test calls by hand.
        AppLovinPlatformInterstitial shop = (AppLovinPlatformInterstitial) interstitials.get(0);
        AppLovinPlatformIncentivized rules = (AppLovinPlatformIncentivized) incentives.get(0);
        List<String> calls = new ArrayList<>();
        shop.set_generic_delegate(recorder(GenericInterstitialDelegate.class, calls));
        rules.set_generic_delegate(recorder(GenericIncentivizedDelegate.class, calls));

        shop.load();
        rules.load();
        pump();
        shop.show("shop");
        // The click during the first showing suppresses only that showing's dismissed message, for
        // both ads. Each single tracked dismissed message below comes from the second showing.
        shop.adClicked(null);
        rules.show("rules");
        rules.adClicked(null);
        shop.load();    // the SDK's next interstitial is not ready yet
        rules.load();
        pump();
        shop.show("shop");
        rules.show("rules");
        pump();
        assertEquals(asList("AppLovin_shop"), sent("track_interstitial_clicked_listener"));
        assertEquals(asList("AppLovin_shop"), sent("track_interstitial_dismissed_listener"));
        assertEquals(asList("AppLovin_rules"), sent("track_incentivized_clicked_listener"));
        assertEquals(asList("AppLovin_rules"), sent("track_incentivized_dismissed_listener"));
        // Both showings reach the interstitial delegate, including the clicked one.
        assertEquals(2, Collections.frequency(calls, "interstitial_shown"));
    }

    @Test
    public void a_routed_incentivized_grants_only_a_completed_verified_positive_reward()
    {
        List<PlatformIncentivized> incentives = new ArrayList<>();
        GCAdCommon.request_platform_incentivized("AppLovin", map("GC_PLACEMENT_ALIAS", "rules"), incentives::add);
        applovin.create_platform_incentivized(sent("request_incentivized").get(0));
        AppLovinPlatformIncentivized video = (AppLovinPlatformIncentivized) incentives.get(0);
        // The proxy answers every delegate call with null, so only the messages sent to the engine
        // are checked.
        video.set_generic_delegate((GenericIncentivizedDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GenericIncentivizedDelegate.class}, (p, m, a) -> null));

        video.adHidden(null);                                    // neither watched nor verified
        video.videoPlaybackEnded(null, 100.0, true);
        video.adHidden(null);                                    // watched, not verified
        video.userRewardVerified(null, map("amount", "2.9"));
        video.videoPlaybackEnded(null, 100.0, true);
        video.adHidden(null);                                    // granted, truncated to 2
        video.userRewardVerified(null, map("currency", "coins"));
        video.videoPlaybackEnded(null, 100.0, true);
        video.adHidden(null);                                    // no amount: the last one stays
        video.userRewardVerified(null, map("amount", "5"));
        // Stopping at 40 percent counts as not watched, even after a verified amount of 5.
        video.videoPlaybackEnded(null, 40.0, false);
        video.adHidden(null);                                    // verified, not watched
        video.userRewardVerified(null, map("amount", "0"));
        video.videoPlaybackEnded(null, 100.0, true);
        video.adHidden(null);                                    // nothing to grant
        video.userDeclinedToViewAd(null);

        // The first 2 comes from "2.9", truncated. The second 2 reuses it, because that
        // verification had no amount. The failures follow each adHidden in turn, and declining
        // adds its own message.
        assertEquals(asList("2", "2"), values("track_incentivized_reward_granted_listener", "REWARD_AMOUNT"));
        assertEquals(asList("INCOMPLETE", "UNVERIFIED", "INCOMPLETE", "NOREWARD", "userDeclinedToViewAd"),
                values("track_incentivized_reward_failed_to_grant_listener", "REWARD_FAILED_MESSAGE"));
    }
}
