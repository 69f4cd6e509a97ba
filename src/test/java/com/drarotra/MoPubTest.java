/*
 * Exercises GCMoPubAndroid through interstitials, rewarded video, banners, its debug overrides and
 * the adapter resume hook. It reads back what was sent under each listener name. Requests are
 * followed by pump() before any check, and payload fields are read through Gson. Some tests call
 * SDK listener methods or GCCustomInterstitial.loadInterstitial directly, to feed in rewards and
 * server extras that a request would not produce. The force-disable flag is turned off again right
 * after use, so it does not carry into later calls on the same instance.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.JsonParser;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 25: MoPub interstitial, rewarded video, banner, debug forced providers, resume adapters. */
public class MoPubTest extends EngineHarness
{
    /**
     * Sets the callback object on each call; no init call comes before the requests in these
     * tests.
     */
    private static GCMoPubAndroid mopub()
    {
        GCMoPubAndroid mopub = GCMoPubAndroid.instance();
        mopub.set_callback_object("Ads");
        return mopub;
    }

    /**
     * Reads one field of a JSON payload as a string; used for failure messages and provider names.
     */
    private static String reward_field(String json, String key)
    {
        return JsonParser.parseString(json).getAsJsonObject().get(key).getAsString();
    }

    @Test
    public void interstitial_is_loaded_shown_and_dismissed()
    {
        mopub().request_interstitial("level_end", "mp_int", false);
        pump();

        // Without the cache flag, one request loads, shows and dismisses the ad, and each step is
        // reported under the alias.
        assertEquals(asList("MoPub_level_end"), sent("interstitial_loaded_listener"));
        assertEquals(asList("MoPub_level_end"), sent("interstitial_displayed_listener"));
        assertEquals(asList("MoPub_level_end"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void cached_interstitial_waits_for_a_non_cache_request()
    {
        GCMoPubAndroid mopub = mopub();
        mopub.request_interstitial("menu", "mp_cache", true);
        pump();
        assertEquals(asList("MoPub_menu"), sent("interstitial_loaded_listener"));
        assertEquals(emptyList(), sent("interstitial_displayed_listener"));
        // The cached ad is looked up by SDK id, not by alias.
        assertTrue(mopub.has_cached_interstitial("mp_cache"));

        // A show request on the same id with alias "pause" reports both the load and the display
        // as "pause", so the alias follows the latest request.
        mopub.request_interstitial("pause", "mp_cache", false);
        pump();
        assertEquals(asList("MoPub_menu", "MoPub_pause"), sent("interstitial_loaded_listener"));
        assertEquals(asList("MoPub_pause"), sent("interstitial_displayed_listener"));
        assertEquals(asList("MoPub_pause"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void rewarded_video_is_shown_and_rewarded()
    {
        GCMoPubAndroid mopub = mopub();
        mopub.init_incentivized();
        mopub.request_incentivized("bonus", "mp_rv", false);
        pump();

        assertEquals(asList("MoPub_bonus"), sent("incentivized_loaded_listener"));
        assertEquals(asList("MoPub_bonus"), sent("incentivized_displayed_listener"));
        assertEquals(1, sent("incentivized_reward_granted_listener").size());
        // The payload carries only provider, alias and amount, and the amount is a string.
        assertEquals(JsonParser.parseString("{\"GC_PROVIDER_NAME\":\"MoPub\",\"GC_PLACEMENT_ALIAS\":\"bonus\",\"REWARD_AMOUNT\":\"10\"}"),
                JsonParser.parseString(sent("incentivized_reward_granted_listener").get(0)));
        assertEquals(asList("MoPub_bonus"), sent("incentivized_dismissed_listener"));
    }

    @Test
    public void reward_must_be_successful_and_positive_and_placement_id_present()
    {
        GCMoPubAndroid mopub = mopub();
        mopub.init_incentivized();
        // An empty placement id makes the load fail at once, reported under the alias.
        mopub.request_incentivized("rules", "", true);
        pump();
        assertEquals(asList("MoPub_rules"), sent("incentivized_failed_to_load_listener"));

        // Feeds three rewards straight to the completion callback: unsuccessful with 10,
        // successful with 0, and unsuccessful with 0. The third reports "Reward Not Successful"
        // rather than the amount message, so success is checked before amount.
        for (MoPubReward reward : new MoPubReward[] {new MoPubReward(false, 10), new MoPubReward(true, 0), new MoPubReward(false, 0)}) {
            mopub.onRewardedVideoCompleted(Collections.singleton("mp_rv"), reward);
        }
        assertEquals(emptyList(), sent("incentivized_reward_granted_listener"));
        List<String> failures = new ArrayList<>();
        for (String json : sent("incentivized_reward_failed_to_grant_listener")) {
            failures.add(reward_field(json, "REWARD_FAILED_MESSAGE"));
        }
        assertEquals(asList("Reward Not Successful", "Reward Less Then 0", "Reward Not Successful"), failures);
    }

    @Test
    public void banner_is_laid_out_again_when_the_creative_switches_to_and_from_mraid()
    {
        GCMoPubAndroid mopub = mopub();
        mopub.init_banner("mp_banner");
        // After enable the banner sits at bottom centre with wrap-content width, inside the
        // container checked below.
        mopub.banner_enable(30, 0);
        pump();
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        MoPubView banner = (MoPubView) layout.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().width);

        // The next creative is a 300x250 MRAID.
        mopub.banner_next();
        pump();
        float density = activity.getResources().getDisplayMetrics().density;
        // An MRAID creative gets fixed pixel sizes scaled by density; for example, 300 dp at
        // density 2.0 gives 600. The same view stays in the same container.
        assertEquals((int) (300 * density), banner.getLayoutParams().width);
        assertEquals((int) (250 * density), banner.getLayoutParams().height);
        assertEquals(layout, banner.getParent());

        // The creative after that is not MRAID, so both sizes return to wrap-content; each of the
        // three loads sends "MoPub" with no alias suffix.
        mopub.banner_next();
        pump();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);
        assertEquals(asList("MoPub", "MoPub", "MoPub"), sent("banner_loaded_listener"));

        mopub.banner_disable();
        pump();
        // Disable removes the banner view from its container.
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void forced_disable_of_mopub_ads_gives_no_fill()
    {
        GCMoPubAndroid mopub = mopub();
        mopub.init_incentivized();
        mopub.debug_set_forced_disable_mopub_internal_ads(true);
        mopub.request_interstitial("dbg", "mp_dbg", false);
        mopub.request_incentivized("dbg_rv", "mp_dbg_rv", false);
        pump();
        // Cleared right after the pump, so the failures checked below come from requests made
        // while the flag was set.
        mopub.debug_set_forced_disable_mopub_internal_ads(false);

        assertEquals(asList("MoPub_dbg"), sent("interstitial_failed_to_load_listener"));
        assertEquals(asList("MoPub_dbg_rv"), sent("incentivized_failed_to_load_listener"));
        assertEquals(emptyList(), sent("interstitial_loaded_listener"));
    }

    @Test
    public void forced_interstitial_provider_replaces_the_server_choice_only_while_set_and_valid()
    {
        GCMoPubAndroid mopub = mopub();
        // The empty string stands for a clear call. The server extras always name AdColony, so a
        // valid forced name replaces it, an unknown name is ignored, and a cleared setting falls
        // back to the server choice.
        String[] forced = {"AdMob", "Bogus", ""};
        for (String provider : forced) {
            if (provider.isEmpty()) {
                mopub.debug_clear_forced_provider_name_interstitial();
            } else {
                mopub.debug_set_forced_provider_name_interstitial(provider);
            }
            Map<String, String> server_extras = new HashMap<>();
            server_extras.put("GC_PROVIDER_NAME", "AdColony");
            // Calls the custom event directly with null listener and local extras; the provider it
            // used is read from each request_interstitial message.
            new GCCustomInterstitial().loadInterstitial(activity, null, null, server_extras);
        }
        List<String> providers = new ArrayList<>();
        for (String json : sent("request_interstitial")) {
            providers.add(reward_field(json, "GC_PROVIDER_NAME"));
        }
        assertEquals(asList("AdMob", "AdColony", "AdColony"), providers);
    }

    @Test
    public void unpaused_interstitial_resumes_the_registered_adapter_once()
    {
        // An array cell lets the lambda count its calls; the second unpaused call does not resume
        // the adapter again.
        int[] resumes = {0};
        GCMoPubAndroid.set_interstitial_adapter(() -> resumes[0]++);
        mopub().unpaused_interstitial();
        mopub().unpaused_interstitial();
        assertEquals(1, resumes[0]);
    }
}
