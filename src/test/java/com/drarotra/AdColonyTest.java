/*
 * Exercises the AdColony bridge through the entry points the engine uses. Init registers four
 * zones, requests carry JSON with GC_PROVIDER_ID and GC_PLACEMENT_ALIAS, and results come back as
 * engine messages to the AdColonyAds object. The last test goes through GCAdCommon's routing
 * instead: it builds platform ads from the request JSON that GCAdCommon sent and records delegate
 * calls by method name. Each test starts with the sent messages cleared after init, so assertions
 * see only the messages that test caused.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.*;

/** Job 19: AdColony. */
public class AdColonyTest extends EngineHarness
{
    private final GCAdColonyAndroid adcolony = GCAdColonyAndroid.instance();

    @Before
    public void init()
    {
        GCAdColonyAndroid.set_callback_object("AdColonyAds");
        GCAdColonyAndroid.init_adcolony("app_1", new String[] {"z_menu", "z_bonus", "z_shop", "z_rules"}, "google");
        // Pumping lets init's queued work finish before the clear, so init's own messages cannot
        // leak into the tests' assertions.
        pump();
        UnityPlayer.sent_messages.clear();
    }

    /** A request's JSON as the engine sends it. */
    private static String request(String id, String alias)
    {
        return new Gson().toJson(opts(id, alias));
    }

    private static HashMap<String, String> opts(String id, String alias)
    {
        HashMap<String, String> m = new HashMap<>();
        // The tests build incomplete requests by leaving a key out rather than sending it as null.
        if (id != null) m.put("GC_PROVIDER_ID", id);
        if (alias != null) m.put("GC_PLACEMENT_ALIAS", alias);
        return m;
    }

    /** The value under key in each JSON message. */
    private static List<String> values(List<String> messages, String key)
    {
        List<String> values = new ArrayList<>();
        // Each value is read as a string, so a reward amount of 10 comes back as "10".
        for (String m : messages) values.add(new Gson().<Map<String, String>>fromJson(m, new TypeToken<Map<String, String>>() {}.getType()).get(key));
        return values;
    }

    /** The SDK's reward outcome (the constructor is the SDK's own). */
    private static AdColonyV4VCReward reward(boolean success, int amount) throws Exception
    {
        Constructor<AdColonyV4VCReward> c = AdColonyV4VCReward.class.getDeclaredConstructor(boolean.class, int.class);
        // setAccessible lets the test call a constructor it could not reach directly.
        c.setAccessible(true);
        return c.newInstance(success, amount);
    }

    @Test
    public void an_incentivized_request_shows_the_video_and_grants_the_reward()
    {
        adcolony.request_incentivized(request("z_bonus", "bonus"), false);
        pump();
        // Event messages carry AdColony_ plus the alias, so the alias bonus arrives as
        // AdColony_bonus; reward messages carry JSON instead, which is why they are read with
        // values.
        assertEquals(asList("AdColony_bonus"), sent("incentivized_loaded_listener"));
        assertTrue(sent("incentivized_displayed_listener").contains("AdColony_bonus"));
        List<String> rewards = sent("incentivized_reward_granted_listener");
        assertEquals(asList("10"), values(rewards, "REWARD_AMOUNT"));
        assertEquals(asList("bonus"), values(rewards, "GC_PLACEMENT_ALIAS"));
        assertEquals(asList("AdColony_bonus"), sent("incentivized_dismissed_listener"));
        assertEquals(Collections.emptyList(), sent("incentivized_reward_failed_to_grant_listener"));
    }

    @Test
    public void requests_need_their_keys_and_a_cached_interstitial_shows_on_the_next_request()
    {
        // Each of these three requests lacks one key; none may send anything to AdColonyAds or
        // cache the zone.
        adcolony.request_interstitial(request(null, "menu"), false);
        adcolony.request_interstitial(request("z_menu", null), false);
        adcolony.request_incentivized(request(null, "bonus"), false);
        assertEquals(Collections.emptyList(), methods_sent_to("AdColonyAds"));
        assertFalse(adcolony.has_cached_interstitial("z_menu"));

        // With true the request only caches: the zone loads and reports it, tracking message
        // first, but nothing is shown; the false request that follows shows the cached ad.
        adcolony.request_interstitial(request("z_menu", "menu"), true);
        assertEquals(asList("track_interstitial_loaded_listener", "interstitial_loaded_listener"), methods_sent_to("AdColonyAds"));
        adcolony.request_interstitial(request("z_menu", "menu"), false);
        pump();
        assertEquals(asList("AdColony_menu"), sent("interstitial_loaded_listener"));
        assertTrue(sent("interstitial_displayed_listener").contains("AdColony_menu"));
        assertEquals(asList("AdColony_menu"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void create_platform_ads_show_only_when_ready_and_a_reward_needs_success_and_a_positive_amount() throws Exception
    {
        List<PlatformInterstitial> interstitials = new ArrayList<>();
        List<PlatformIncentivized> incentives = new ArrayList<>();
        // The method references collect the ad GCAdCommon hands back; the test answers its
        // request_* messages by hand with create_platform_* calls, as the engine's AdSystem would.
        GCAdCommon.request_platform_interstitial("AdColony", opts("z_shop", "shop"), interstitials::add);
        GCAdCommon.request_platform_incentivized("AdColony", opts("z_rules", "rules"), incentives::add);
        adcolony.create_platform_interstitial(sent("request_interstitial").get(0));
        adcolony.create_platform_incentivized(sent("request_incentivized").get(0));
        List<String> calls = new ArrayList<>();
        interstitials.get(0).set_generic_delegate(recorder(GenericInterstitialDelegate.class, calls));
        AdColonyPlatformIncentivized video = (AdColonyPlatformIncentivized) incentives.get(0);
        video.set_generic_delegate(recorder(GenericIncentivizedDelegate.class, calls));
        interstitials.get(0).load();
        video.load();
        assertEquals(asList("interstitial_loaded", "incentivized_loaded"), calls);
        assertEquals(asList("AdColony_shop"), sent("track_interstitial_loaded_listener"));

        // Three outcomes: success with 5 is granted, failure reports UNVERIFIED, and success with
        // 0 reports NOREWARD, so a grant needs both success and an amount above zero.
        video.onAdColonyV4VCReward(reward(true, 5));
        video.onAdColonyV4VCReward(reward(false, 10));
        video.onAdColonyV4VCReward(reward(true, 0));
        assertEquals(asList("5"), values(sent("track_incentivized_reward_granted_listener"), "REWARD_AMOUNT"));
        assertEquals(asList("UNVERIFIED", "NOREWARD"), values(sent("track_incentivized_reward_failed_to_grant_listener"), "REWARD_FAILED_MESSAGE"));

        // The second shows come before the zones have cached their next ads: only the failure.
        calls.clear();
        interstitials.get(0).show("shop");
        video.show("rules");
        interstitials.get(0).show("shop");
        video.show("rules");
        pump();
        // Both failures come before any event of the first shows, so those shown, reward and
        // closed events are delivered only once pump runs.
        assertEquals(asList("interstitial_failed_to_load", "incentivized_failed_to_load", "interstitial_shown", "interstitial_closed",
                "incentivized_shown", "incentivized_reward_earned", "incentivized_closed"), calls);
    }
}
