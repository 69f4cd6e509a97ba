/*
 * Drives GCIronSourceAndroid through its rewarded video, offerwall, interstitial and banner flows,
 * and checks the messages it sends to the Unity side. Those messages are read back through the
 * harness's sent lists, keyed by listener method name. Every test but one starts from started(),
 * which sets the callback object and calls init before any ad call. The remaining test clears the
 * singleton to see what calls made without init do. Assertions always follow a pump() call, and
 * reward payloads are compared as parsed JSON, so field order does not matter.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.Placement;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;


/** Job 24: IronSource init, offerwall (credits), rewarded video (reward), interstitial, banner. */
public class IronSourceTest extends EngineHarness
{
    /**
     * Returns instance() with the callback object set to "Ads" and init called with a key and a
     * player string, so ad calls that follow act on an initialized object.
     */
    private static GCIronSourceAndroid started()
    {
        GCIronSourceAndroid iron = GCIronSourceAndroid.instance();
        iron.set_callback_object("Ads");
        iron.init("app_key", "player_1");
        return iron;
    }

    private static void assert_json(String expected, String actual)
    {
        // Both texts go through Gson's parser so that the same fields in another order compare
        // equal; a malformed string throws and fails the test.
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(actual));
    }

    /**
     * Expected payload for an offerwall credit on the "wall" alias, used both for the client-side
     * grant and for the earned-only event when client-side rewarding is off.
     */
    private static final String OFFERWALL_REWARD =
            "{\"GC_PROVIDER_NAME\":\"IronSource\",\"GC_PLACEMENT_ALIAS\":\"wall\",\"IS_OFFERWALL\":true,\"REWARD_AMOUNT\":\"10\"}";

    @Test
    public void rewarded_video_is_shown_and_rewarded()
    {
        GCIronSourceAndroid iron = started();
        iron.init_rewarded_video(true);
        pump();
        // Drops what init and caching sent, so the loaded list checked below holds only the
        // announcement made after the show.
        UnityPlayer.sent_messages.clear();

        iron.request_incentivized("bonus", "rv_place", false);
        pump();

        assertEquals(asList("IronSource_bonus"), sent("incentivized_displayed_listener"));
        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        // The alias in the payload is the one passed to request_incentivized, not the SDK
        // placement name, and the amount is sent as the string "10".
        assert_json("{\"GC_PROVIDER_NAME\":\"IronSource\",\"GC_PLACEMENT_ALIAS\":\"bonus\",\"IS_OFFERWALL\":false,\"REWARD_AMOUNT\":\"10\"}",
                sent("incentivized_reward_granted_listener").get(0));
        assertEquals(asList("IronSource_bonus"), sent("incentivized_dismissed_listener"));
        // The next video caches by itself and is announced with no alias.
        assertEquals(asList("IronSource_"), sent("incentivized_loaded_listener"));
    }

    @Test
    public void rewarded_video_reward_rules()
    {
        GCIronSourceAndroid iron = started();
        iron.init_rewarded_video(false);
        pump();
        iron.request_incentivized("quiet", "rv_place", false);
        pump();
        // Client-side rewarding off: only the earned event goes out.
        assertEquals(1, sent("track_incentivized_reward_earned_listener").size());
        // With the flag false, no granted message goes out even though the earned event did.
        assertEquals(emptyList(), sent("incentivized_reward_granted_listener"));

        iron.init_rewarded_video(true);
        // Feeds the SDK callback directly with a placement worth 0 after turning the flag on; the
        // grant is refused, and the failure payload still names "quiet", the alias of the last
        // request.
        iron.onRewardedVideoAdRewarded(new Placement("rv_place", 0));
        assertEquals(emptyList(), sent("incentivized_reward_granted_listener"));
        assert_json("{\"GC_PROVIDER_NAME\":\"IronSource\",\"GC_PLACEMENT_ALIAS\":\"quiet\",\"IS_OFFERWALL\":false,\"REWARD_FAILED_MESSAGE\":\"Reward Less Then 0\"}",
                sent("incentivized_reward_failed_to_grant_listener").get(0));
    }

    @Test
    public void offerwall_grants_credits_when_client_side_rewarding_is_on()
    {
        GCIronSourceAndroid iron = started();
        iron.init_offerwall(true);
        pump();
        iron.show_offerwall("wall");
        pump();

        assertEquals(asList("IronSource_wall"), sent("incentivized_displayed_listener"));
        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        assert_json(OFFERWALL_REWARD, sent("incentivized_reward_granted_listener").get(0));
        assertEquals(asList("IronSource_wall"), sent("incentivized_dismissed_listener"));

        // A zero credit is taken without any event; a total is not credited and stays with the SDK.
        UnityPlayer.sent_messages.clear();
        assertTrue(iron.onOfferwallAdCredited(0, 10, false));
        assertFalse(iron.onOfferwallAdCredited(5, 15, true));
        // Neither credit call sends a message, so the 5 credits in the call flagged as a total are
        // not reported either.
        assertTrue(UnityPlayer.sent_messages.isEmpty());
    }

    @Test
    public void offerwall_credits_are_left_with_the_sdk_when_client_side_rewarding_is_off()
    {
        GCIronSourceAndroid iron = started();
        iron.init_offerwall(false);
        pump();
        iron.show_offerwall("wall");
        pump();
        assertEquals(1, sent("track_incentivized_reward_earned_listener").size());
        assert_json(OFFERWALL_REWARD, sent("track_incentivized_reward_earned_listener").get(0));
        assertEquals(emptyList(), sent("incentivized_reward_granted_listener"));

        // The credits the SDK kept are offered again on the account check.
        iron.init_offerwall(true);
        // With the flag now on, the account check sends the kept credits as a grant with the same
        // payload that a direct credit gives.
        iron.check_offerwall_account();
        pump();
        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        assert_json(OFFERWALL_REWARD, sent("incentivized_reward_granted_listener").get(0));
    }

    @Test
    public void offerwall_before_init_does_nothing() throws Exception
    {
        // Clears the singleton by reflection so that instance() builds a fresh object on which
        // init was never called.
        set_static(GCIronSourceAndroid.class, "s_instance", null);
        GCIronSourceAndroid iron = GCIronSourceAndroid.instance();
        iron.set_callback_object("Ads");
        iron.init_offerwall(true);
        iron.show_offerwall("early");
        iron.check_offerwall_account();
        pump();
        // Offerwall calls made before init send nothing at all, not even a failure message.
        assertTrue(UnityPlayer.sent_messages.isEmpty());
    }

    @Test
    public void interstitial_is_cached_on_request_and_shown_on_a_non_cache_request()
    {
        GCIronSourceAndroid iron = started();
        iron.init_interstitial();
        // A third argument of true only caches: the ad is reported loaded, and nothing is
        // displayed.
        iron.request_interstitial("menu", "is_place", true);
        pump();
        assertEquals(asList("IronSource_menu"), sent("interstitial_loaded_listener"));
        assertTrue(iron.has_cached_interstitial());

        // A second cache request for the same placement is reported as loaded again, rather than
        // failing or showing the ad.
        iron.request_interstitial("menu", "is_place", true);
        pump();
        assertEquals(asList("IronSource_menu", "IronSource_menu"), sent("interstitial_loaded_listener"));
        assertEquals(emptyList(), sent("interstitial_displayed_listener"));

        // A request with false shows the cached ad, and once it is dismissed nothing stays cached.
        iron.request_interstitial("menu", "is_place", false);
        pump();
        assertEquals(asList("IronSource_menu"), sent("interstitial_displayed_listener"));
        assertEquals(asList("IronSource_menu"), sent("interstitial_dismissed_listener"));
        assertFalse(iron.has_cached_interstitial());
    }

    @Test
    public void banner_is_created_refreshed_and_destroyed()
    {
        GCIronSourceAndroid iron = started();
        // Banner position 1 ends up with top-centre gravity on the container that is checked
        // below.
        iron.create_banner(1, "bnr");
        pump();
        assertEquals(asList("IronSource_bnr"), sent("banner_loaded_listener"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child of the content view as the banner container, so this relies on the
        // banner layout being added after any other content.
        RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        IronSourceBannerLayout first = (IronSourceBannerLayout) layout.getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());

        // Refresh swaps the banner view inside the same container: one child remains, it is a new
        // object, and the old view is detached.
        iron.refresh_banner();
        pump();
        assertEquals(asList("IronSource_bnr", "IronSource_bnr"), sent("banner_loaded_listener"));
        assertEquals(1, layout.getChildCount());
        IronSourceBannerLayout second = (IronSourceBannerLayout) layout.getChildAt(0);
        assertNotSame(first, second);
        assertNull(first.getParent());

        // Destroy empties the container and sets it to GONE, while the container itself stays in
        // the view tree.
        iron.destroy_banner();
        pump();
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
        assertNull(second.getParent());
    }
}
