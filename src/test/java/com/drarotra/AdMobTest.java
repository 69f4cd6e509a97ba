/*
 * Drives the AdMob bridge the way the engine does: it sends JSON requests, runs the posted work
 * with pump(), and then checks the ordered messages that reach the callback object through
 * UnityPlayer.sent_messages. Each test starts from a new singleton, because the setup clears
 * s_instance by reflection before instance() is called. The interstitial tests cover the order of
 * load, show and dismiss messages, caching by ad unit id, and the rule that every message carries
 * the alias of the request that showed the ad. Routed banners and interstitials are created from
 * the request JSON that GCAdCommon sends, with recording delegates. The banner test follows the
 * single RelativeLayout that is added to the activity's content view.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;

/** Job 18 (AdMob) and job 27 (the shared banner layout of AdvertisingUtilities). */
public class AdMobTest extends EngineHarness
{
    /**
     * These are the four messages that follow each successful showing: tracked and plain
     * displayed, then tracked and plain dismissed. A test appends them after the loaded pair, or
     * compares them alone when the ad was already cached.
     */
    private static final List<String> SHOWN = asList("track_interstitial_displayed_listener", "interstitial_displayed_listener",
            "track_interstitial_dismissed_listener", "interstitial_dismissed_listener");
    private GCAdMobAndroid admob;

    @Before
    public void fresh_bridge() throws Exception
    {
        // Without this, instance() would return the previous test's bridge, with its cached
        // interstitials and banner state.
        set_static(GCAdMobAndroid.class, "s_instance", null);
        admob = GCAdMobAndroid.instance();
        // methods_sent_to and sent filter on this object name, so it must match the name used in
        // the assertions.
        admob.set_callback_object("AdMobAds");
    }

    /** The engine's JSON, written with single quotes here. */
    private static String q(String json)
    {
        // Each single quote becomes a double quote, so {'a':'b'} becomes {"a":"b"}. Nothing is
        // escaped, so values must not contain quotes.
        return json.replace('\'', '"');
    }

    @Test
    public void an_interstitial_request_loads_shows_and_dismisses()
    {
        admob.request_interstitial(q("{'GC_PLACEMENT_ALIAS':'menu','GC_PROVIDER_ID':'unit_menu'}"), false);
        pump();
        List<String> expected = new ArrayList<>(asList("track_interstitial_loaded_listener", "interstitial_loaded_listener"));
        expected.addAll(SHOWN);
        // There are six messages in all: the loaded pair, then the displayed and dismissed pairs,
        // with each pair tracked first.
        assertEquals(expected, methods_sent_to("AdMobAds"));
        // The payload is the provider name, an underscore and the alias: "AdMob" + "_" + "menu".
        assertEquals(asList("AdMob_menu"), sent("interstitial_dismissed_listener"));
    }

    @Test
    public void a_cached_request_only_reports_loaded_and_a_later_request_shows_it()
    {
        // This sets the ad unit that a request without GC_PROVIDER_ID falls back to.
        admob.init_interstitial("unit_shop");
        admob.request_interstitial(q("{'GC_PROVIDER_ID':'unit_x'}"), true); // no alias: nothing is loaded
        String shop = q("{'GC_PLACEMENT_ALIAS':'shop'}");                    // no id: the default one
        admob.request_interstitial(shop, true);
        pump();
        // The unit is already cached, so this second caching request adds only a plain loaded
        // message and no tracked one. That is the third entry below.
        admob.request_interstitial(shop, true);
        assertFalse(admob.has_cached_interstitial("unit_x"));
        assertTrue(admob.has_cached_interstitial("unit_shop"));
        assertEquals(asList("track_interstitial_loaded_listener", "interstitial_loaded_listener", "interstitial_loaded_listener"),
                methods_sent_to("AdMobAds"));

        // Clearing the messages leaves only those of the showing request for the next assertions.
        UnityPlayer.sent_messages.clear();
        admob.request_interstitial(shop, false);
        pump();
        // The cached ad is shown without a new load, so no loaded messages come before the four
        // shown ones.
        assertEquals(SHOWN, methods_sent_to("AdMobAds"));
        assertEquals(asList("AdMob_shop"), sent("interstitial_dismissed_listener"));
        // Showing the ad uses up its cache entry.
        assertFalse(admob.has_cached_interstitial("unit_shop"));
    }

    @Test
    public void a_second_alias_on_one_ad_unit_gets_every_message_under_its_own_alias()
    {
        admob.init_interstitial("unit_default");
        admob.request_interstitial(q("{'GC_PLACEMENT_ALIAS':'pause_screen'}"), false);
        pump();
        // Dropping the first alias's messages means any leftover "pause_screen" in the aliases
        // below would come from the second request itself.
        UnityPlayer.sent_messages.clear();
        admob.request_interstitial(q("{'GC_PLACEMENT_ALIAS':'level_end'}"), false);
        pump();
        // loaded, displayed and dismissed, each as a track and a plain message
        assertEquals(Collections.nCopies(6, "level_end"), aliases_sent("AdMob"));
    }

    @Test
    public void create_platform_answers_banner_and_interstitial_requests_in_test_mode() throws Exception
    {
        // The banner request below carries no ad unit, so this default has to be set first.
        admob.init_banner("unit_banner");
        admob.init_interstitial("unit_routed");
        admob.enable_test_mode();
        List<PlatformBanner> banners = new ArrayList<>();
        List<PlatformInterstitial> interstitials = new ArrayList<>();
        HashMap<String, String> opts = new HashMap<>();
        opts.put("GC_PLACEMENT_ALIAS", "level_end");
        // The request sends a request_banner message to the engine. The test plays the engine's
        // answer by passing that same JSON back to create_platform_banner.
        GCAdCommon.request_platform_banner("AdMob", new HashMap<String, String>(), banners::add);
        GCAdCommon.request_platform_interstitial("AdMob", opts, interstitials::add);
        admob.create_platform_banner(sent("request_banner").get(0));
        Logger.set_log_level(0);
        admob.create_platform_interstitial(sent("request_interstitial").get(0));
        Logger.set_log_level(3);

        byte[] md5 = MessageDigest.getInstance("MD5").digest(ANDROID_ID.getBytes("UTF-8"));
        // The expected text is the MD5 of the id's UTF-8 bytes as 32 uppercase hex digits.
        // BigInteger(1, ...) keeps the value positive and %032X keeps leading zeros.
        String line = "Enabling test mode, android_id: " + ANDROID_ID + ", md5 hash: " + String.format("%032X", new BigInteger(1, md5));
        int lines = 0;
        // The line is counted across every log item under the tag, and it must appear exactly
        // once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.MESSAGE_TAG)) lines += item.msg.contains(line) ? 1 : 0;
        assertEquals(1, lines);

        List<String> calls = new ArrayList<>();
        // Each delegate call is recorded in calls by name, so the order of banner and interstitial
        // callbacks can be checked.
        banners.get(0).set_generic_delegate(recorder(GenericBannerDelegate.class, calls));
        interstitials.get(0).set_generic_delegate(recorder(GenericInterstitialDelegate.class, calls));
        banners.get(0).load();
        interstitials.get(0).load();
        pump();
        assertEquals(asList("banner_loaded", "interstitial_loaded"), calls);
        // The tracked loaded message takes its alias from the routed request's GC_PLACEMENT_ALIAS.
        assertEquals(asList("AdMob_level_end"), sent("track_interstitial_loaded_listener"));

        // Only the showing that the user clicked closes without the dismissed message.
        AdMobPlatformInterstitial interstitial = (AdMobPlatformInterstitial) interstitials.get(0);
        interstitial.show("level_end");
        // The click happens during the first showing, so that showing ends without a dismissed
        // message. The second showing, after a reload, sends the only one.
        interstitial.onAdLeftApplication();
        pump();
        interstitial.load();
        pump();
        interstitial.show("level_end");
        pump();
        assertEquals(asList("AdMob_level_end"), sent("track_interstitial_clicked_listener"));
        assertEquals(asList("AdMob_level_end"), sent("track_interstitial_dismissed_listener"));
    }

    @Test
    public void the_banner_lives_in_one_shared_layout_that_is_positioned_shown_hidden_and_reset() throws Exception
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The count is taken before enabling, so the index of the added layout is known.
        int views = content.getChildCount();
        admob.init_banner("unit_banner");
        // The second argument chooses the edge: 1 puts the layout at the top, and 0 puts it at the
        // bottom later on.
        admob.banner_enable(30, 1);
        pump();
        assertEquals(asList("AdMob"), sent("banner_loaded_listener"));
        // Exactly one child is added, and it is the shared layout that holds the AdView.
        assertEquals(views + 1, content.getChildCount());
        RelativeLayout layout = (RelativeLayout) content.getChildAt(views);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        assertTrue(layout.getChildAt(0) instanceof AdView);

        admob.banner_hide();
        // Hiding and showing act on the layout's visibility, not on the AdView.
        assertEquals(View.GONE, layout.getVisibility());
        admob.banner_show();
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Asking for the next banner loads another one, which adds a second loaded message.
        admob.banner_next();
        pump();
        assertEquals(2, sent("banner_loaded_listener").size());
        AdvertisingUtilities.reset_activity_layout(new View(activity)); // not in the layout: no reset
        assertEquals(View.VISIBLE, layout.getVisibility());

        // Enabling again reuses the same layout at the same index and only changes its gravity to
        // the bottom.
        admob.banner_enable(30, 0);
        pump();
        assertEquals(views + 1, content.getChildCount());
        assertSame(layout, content.getChildAt(views));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());

        // Both disables pass the check before either teardown runs on the UI thread.
        on_engine_thread(() -> { admob.banner_disable(); admob.banner_disable(); });
        pump();
        // Two disables still leave one teardown's result: an empty layout that is gone.
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());
        // The third loaded message comes from the re-enable with the bottom position.
        assertEquals(3, sent("banner_loaded_listener").size());
    }
}
