/*
 * Exercises the InMobi plug-in singleton under Robolectric: incentivized and interstitial
 * requests, messages sent per alias, reward checks, the banner in the activity's layout, and ads
 * built through the create_platform_* round trip. Each test takes the singleton through inmobi(),
 * which sets the callback object and starts incentivized support. It then sends JSON requests,
 * drains posted work with pump(), and reads the engine messages through EngineHarness. One test
 * reaches the private placement map by reflection to feed reward callbacks chosen payloads.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonParser;
import com.inmobi.ads.InMobiBanner;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 23: InMobi init, interstitial, incentivized (reward), banner, create_platform_*. */
public class InMobiTest extends EngineHarness
{
    private static GCInMobiAndroid inmobi()
    {
        // The same singleton in every test; the callback object and incentivized setup are applied
        // again each time this is called.
        GCInMobiAndroid inmobi = GCInMobiAndroid.instance();
        inmobi.set_callback_object("Ads");
        inmobi.init_incentivized("acct");
        return inmobi;
    }

    private static void assert_json(String expected, String actual)
    {
        // Compares parsed trees, so the key order and whitespace in the plug-in's JSON do not
        // matter.
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    @Test
    public void incentivized_loads_shows_and_grants_the_reward()
    {
        // false shows right after loading, so one pump runs the whole load, display, reward and
        // dismissal cycle.
        inmobi().request_incentivized("{\"GC_PROVIDER_ID\":\"1001\",\"GC_PLACEMENT_ALIAS\":\"bonus\"}", false);
        pump();

        assertEquals(asList("InMobi_bonus"), sent("incentivized_loaded_listener"));
        assertEquals(asList("InMobi_bonus"), sent("incentivized_displayed_listener"));
        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        // The reward payload carries the provider name as well as the alias and the amount.
        assert_json("{\"GC_PROVIDER_NAME\":\"InMobi\",\"GC_PLACEMENT_ALIAS\":\"bonus\",\"REWARD_AMOUNT\":\"10\"}",
                sent("incentivized_reward_granted_listener").get(0));
        assertEquals(asList("InMobi_bonus"), sent("incentivized_dismissed_listener"));
        assertEquals(emptyList(), sent("incentivized_reward_failed_to_grant_listener"));
    }

    @Test
    public void interstitial_is_cached_on_request_and_shown_on_a_non_cache_request()
    {
        GCInMobiAndroid inmobi = inmobi();
        String request = "{\"GC_PROVIDER_ID\":\"2002\",\"GC_PLACEMENT_ALIAS\":\"menu\"}";
        // true only caches: a loaded message, and has_cached_interstitial then reports the id.
        inmobi.request_interstitial(request, true);
        pump();
        assertEquals(asList("InMobi_menu"), sent("interstitial_loaded_listener"));
        assertTrue(inmobi.has_cached_interstitial("2002"));

        // A second cache request reports loaded again but shows nothing.
        inmobi.request_interstitial(request, true);
        pump();
        assertEquals(asList("InMobi_menu", "InMobi_menu"), sent("interstitial_loaded_listener"));
        assertEquals(emptyList(), sent("interstitial_displayed_listener"));

        // false shows the cached ad; the loaded count stays at 2, so the show loads nothing new.
        inmobi.request_interstitial(request, false);
        pump();
        assertEquals(2, sent("interstitial_loaded_listener").size());
        assertEquals(asList("InMobi_menu"), sent("interstitial_displayed_listener"));
        assertEquals(asList("InMobi_menu"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void a_second_alias_on_one_placement_id_gets_every_message_and_reward_under_its_own_alias()
    {
        GCInMobiAndroid inmobi = inmobi();
        inmobi.request_incentivized("{\"GC_PROVIDER_ID\":\"3005\",\"GC_PLACEMENT_ALIAS\":\"daily_chest\"}", false);
        pump();
        // Cleared so that only the second alias's messages are checked.
        UnityPlayer.sent_messages.clear();
        inmobi.request_incentivized("{\"GC_PROVIDER_ID\":\"3005\",\"GC_PLACEMENT_ALIAS\":\"revive\"}", false);
        pump();
        // loaded, displayed, reward granted and dismissed, each as a track and a plain message
        assertEquals(Collections.nCopies(8, "revive"), aliases_sent("InMobi"));
        assert_json("{\"GC_PROVIDER_NAME\":\"InMobi\",\"GC_PLACEMENT_ALIAS\":\"revive\",\"REWARD_AMOUNT\":\"10\"}",
                sent("incentivized_reward_granted_listener").get(0));

        inmobi.request_interstitial("{\"GC_PROVIDER_ID\":\"2006\",\"GC_PLACEMENT_ALIAS\":\"menu\"}", false);
        pump();
        UnityPlayer.sent_messages.clear();
        inmobi.request_interstitial("{\"GC_PROVIDER_ID\":\"2006\",\"GC_PLACEMENT_ALIAS\":\"game_over\"}", false);
        pump();
        // Interstitials have no reward, so loaded, displayed and dismissed make six messages, each
        // as a track and a plain one.
        assertEquals(Collections.nCopies(6, "game_over"), aliases_sent("InMobi"));
    }

    @Test
    public void placements_made_together_on_the_engine_thread_each_report_their_own_loads() throws Exception
    {
        GCInMobiAndroid inmobi = inmobi();
        // All four requests are made from one non-UI thread with no pump between them, so their
        // loads are pending together.
        on_engine_thread(() -> {
            inmobi.request_incentivized("{\"GC_PROVIDER_ID\":\"1007\",\"GC_PLACEMENT_ALIAS\":\"bonus\"}", true);
            inmobi.request_incentivized("{\"GC_PROVIDER_ID\":\"1008\",\"GC_PLACEMENT_ALIAS\":\"revive\"}", true);
            inmobi.request_interstitial("{\"GC_PROVIDER_ID\":\"2007\",\"GC_PLACEMENT_ALIAS\":\"menu\"}", true);
            inmobi.request_interstitial("{\"GC_PROVIDER_ID\":\"2008\",\"GC_PLACEMENT_ALIAS\":\"pause\"}", true);
        });
        pump();
        // Each load is reported under its own alias, in request order.
        assertEquals(asList("InMobi_bonus", "InMobi_revive"), sent("track_incentivized_loaded_listener"));
        assertEquals(asList("InMobi_menu", "InMobi_pause"), sent("track_interstitial_loaded_listener"));
    }

    @Test
    public void interstitial_requests_lacking_an_id_or_alias_load_nothing()
    {
        GCInMobiAndroid inmobi = inmobi();
        inmobi.request_interstitial("{\"GC_PLACEMENT_ALIAS\":\"noid\"}", false);
        inmobi.request_interstitial("{\"GC_PROVIDER_ID\":\"2003\"}", false);
        pump();
        // A request missing either key sends no message at all and caches nothing under the id it
        // did name.
        assertTrue(UnityPlayer.sent_messages.isEmpty());
        assertFalse(inmobi.has_cached_interstitial("2003"));
    }

    @Test
    public void reward_amount_must_parse_to_a_positive_number() throws Exception
    {
        // Caching creates the placement entry that the reflection below looks up by provider id.
        inmobi().request_incentivized("{\"GC_PROVIDER_ID\":\"1005\",\"GC_PLACEMENT_ALIAS\":\"rules\"}", true);
        pump();
        Field placements = GCInMobiAndroid.class.getDeclaredField("m_incentive_placements");
        placements.setAccessible(true);
        InMobiPlatformIncentivized ad = (InMobiPlatformIncentivized) ((Map<String, IncentivizedPlacementInfo>)
                placements.get(GCInMobiAndroid.instance())).get("1005").get_platform_incentivized();

        // "10" is the only valid amount; "abc" does not parse, "-5" and "0" are not positive, and
        // a null value is a bad amount too.
        for (Object amount : new Object[] {"10", "abc", "-5", "0", null}) {
            Map<Object, Object> reward = new HashMap<>();
            reward.put("REWARD_AMOUNT", amount);
            ad.onAdRewardActionCompleted(null, reward);
        }
        // An empty map and a null map are reported as a bad data structure rather than a bad
        // amount.
        ad.onAdRewardActionCompleted(null, new HashMap<Object, Object>());
        ad.onAdRewardActionCompleted(null, null);

        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        List<String> failures = new ArrayList<>();
        for (String json : sent("incentivized_reward_failed_to_grant_listener")) {
            failures.add(JsonParser.parseString(json).getAsJsonObject().get("REWARD_FAILED_MESSAGE").getAsString());
        }
        assertEquals(asList("Invalid Reward Amount", "Invalid Reward Amount", "Invalid Reward Amount",
                "Invalid Reward Amount", "Invalid Reward Data Structure", "Invalid Reward Data Structure"), failures);
        // Every failure is also sent as a track message with the same payload.
        assertEquals(sent("incentivized_reward_failed_to_grant_listener"), sent("track_incentivized_reward_failed_to_grant_listener"));
    }

    @Test
    public void banner_is_placed_in_the_shared_layout_reloaded_in_place_and_removed_on_disable() throws Exception
    {
        GCInMobiAndroid inmobi = inmobi();
        inmobi.init_banner("acct", "3003");
        inmobi.banner_enable(30, 1);
        pump();

        assertEquals(asList("InMobi"), sent("banner_loaded_listener"));
        // The shared banner layout is the last child of the content view, and the banner is its
        // first child.
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertTrue(layout.getChildAt(0) instanceof InMobiBanner);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        // banner_next reloads in place: a second loaded message, with no new layout checked for.
        inmobi.banner_next();
        pump();
        assertEquals(asList("InMobi", "InMobi"), sent("banner_loaded_listener"));

        // Both disables pass the check before either teardown runs on the UI thread.
        on_engine_thread(() -> { inmobi.banner_disable(); inmobi.banner_disable(); });
        pump();
        // After the doubled teardown the layout stays attached but is empty and hidden.
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());

        // An id that is not a number becomes 0, which InMobi does not fill.
        inmobi.init_banner("acct", "abc");
        inmobi.banner_enable(30, 0);
        pump();
        assertEquals(asList("InMobi"), sent("banner_failed_to_load_listener"));
    }

    @Test
    public void create_platform_calls_hand_working_ads_to_the_requesting_owner()
    {
        GCInMobiAndroid inmobi = inmobi();
        inmobi.init_banner("acct", "3004");
        List<Object> owned = new ArrayList<>();
        // Each request below gets its own copy of these options.
        Map<String, String> options = new HashMap<>();
        options.put("GC_PROVIDER_ID", "4004");
        options.put("GC_PLACEMENT_ALIAS", "routed");

        GCAdCommon.request_platform_interstitial("InMobi", new HashMap<>(options), owned::add);
        GCAdCommon.request_platform_incentivized("InMobi", new HashMap<>(options), owned::add);
        GCAdCommon.request_platform_banner("InMobi", new HashMap<>(options), owned::add);
        // The engine's AdSystem answers each request.
        inmobi.create_platform_interstitial(sent("request_interstitial").get(0));
        inmobi.create_platform_incentivized(sent("request_incentivized").get(0));
        inmobi.create_platform_banner(sent("request_banner").get(0));
        // All three ads have reached the owner by the time the create calls return.
        assertEquals(3, owned.size());

        ((PlatformInterstitial) owned.get(0)).load();
        ((PlatformIncentivized) owned.get(1)).load();
        ((PlatformBanner) owned.get(2)).load();
        pump();
        // Loads through the routed ads are tracked under the requesting alias, and the banner view
        // holds one child.
        assertEquals(asList("InMobi_routed"), sent("track_interstitial_loaded_listener"));
        assertEquals(asList("InMobi_routed"), sent("track_incentivized_loaded_listener"));
        assertEquals(1, ((InMobiPlatformBanner) owned.get(2)).get_banner_view().getChildCount());
    }
}
