/*
 * Routes interstitials requested by MoPub custom events through GCAdCommon. A custom event's
 * loadInterstitial sends request_interstitial JSON to "AdSystem" with the provider name, id, alias
 * and a GC_GUID. The test then plays the engine by passing that JSON back to a provider bridge's
 * create_platform_interstitial, and checks which listener calls reach the MoPub stub. Each test
 * starts with no debug-forced provider name, so the server extras decide the provider unless a
 * test forces one. The tests cover matching replies by GUID, validating provider names and letting
 * a forced name override the server's name.
 */
package com.drarotra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;

import java.util.*;

/** Jobs 17 and 22: ad routing through GCAdCommon, driven from MoPub's side through its custom events. */
public class AdRoutingTest extends EngineHarness
{
    /**
     * These keys are used both in MoPub's server extras and in the request JSON sent to the
     * engine.
     */
    private static final String NAME = "GC_PROVIDER_NAME", ID = "GC_PROVIDER_ID", ALIAS = "GC_PLACEMENT_ALIAS";

    /** Plays MoPub's listener of a custom event. */
    private static class MoPub implements CustomEventInterstitial.CustomEventInterstitialListener
    {
        /**
         * Calls are kept in order, and a failure also records the error code's name.
         */
        final List<String> calls = new ArrayList<>();
        public void onInterstitialLoaded() { calls.add("loaded"); }
        public void onInterstitialFailed(MoPubErrorCode code) { calls.add("failed " + code); }
        public void onInterstitialShown() { calls.add("shown"); }
        public void onInterstitialClicked() { calls.add("clicked"); }
        public void onLeaveApplication() { calls.add("left"); }
        public void onInterstitialDismissed() { calls.add("dismissed"); }
    }

    private static Map<String, String> map(String... kv)
    {
        Map<String, String> m = new HashMap<>();
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException when the last key is read.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> json(String s)
    {
        // The TypeToken keeps the Map<String, String> type, which erasure would otherwise lose, so
        // Gson returns string values.
        return new Gson().fromJson(s, new TypeToken<Map<String, String>>() {}.getType());
    }

    /** The latest interstitial request sent to the engine's AdSystem. */
    private static String last_request()
    {
        List<String> requests = sent("request_interstitial");
        // This throws if no request has been sent yet.
        return requests.get(requests.size() - 1);
    }

    /** MoPub loads a GCCustomInterstitial with these server extras. */
    private GCCustomInterstitial custom(MoPub mopub, String... server_extras)
    {
        GCCustomInterstitial event = new GCCustomInterstitial();
        // The local extras are empty, so every setting comes from the server extras.
        event.loadInterstitial(activity, mopub, new HashMap<String, Object>(), map(server_extras));
        return event;
    }

    /** The game's MoPub request, which sets the alias that custom events show with. */
    private static void mopub_request(String alias)
    {
        // true only caches the ad. pump runs the posted request before the messages are cleared,
        // so the tests see only the custom event's traffic.
        GCMoPubAndroid.instance().request_interstitial(alias, "mopub_" + alias, true);
        pump();
        UnityPlayer.sent_messages.clear();
    }

    @Before
    public void no_forced_provider()
    {
        GCMoPubAndroid.instance().debug_clear_forced_provider_name_interstitial();
    }

    @Test
    public void a_custom_event_is_answered_with_a_facebook_interstitial_that_loads_and_shows()
    {
        mopub_request("menu");
        MoPub mopub = new MoPub();
        GCCustomInterstitial event = custom(mopub, NAME, "FacebookAN", ID, "fb_menu", ALIAS, "menu");
        // The custom event's load sends exactly one message to the engine's AdSystem and nothing
        // else.
        assertEquals(asList("request_interstitial"), methods_sent_to("AdSystem"));
        assertEquals("FacebookAN", json(last_request()).get(NAME));
        // The GUID is what lets the reply below find this custom event again.
        assertNotNull(json(last_request()).get("GC_GUID"));

        // The request is passed back unchanged as the engine's reply.
        GCFacebookANAndroid.instance().create_platform_interstitial(last_request());
        pump();
        assertEquals(asList("loaded"), mopub.calls);
        assertEquals(asList("FacebookAN_menu"), sent("track_interstitial_loaded_listener"));

        // The showing goes through the Facebook bridge, and MoPub hears shown and then dismissed.
        event.showInterstitial();
        pump();
        assertEquals(asList("loaded", "shown", "dismissed"), mopub.calls);
        assertEquals(asList("FacebookAN_menu"), sent("track_interstitial_displayed_listener"));
        assertEquals(asList("FacebookAN_menu"), sent("track_interstitial_dismissed_listener"));
    }

    @Test
    public void each_reply_reaches_the_owner_named_by_its_guid_once()
    {
        MoPub first = new MoPub(), second = new MoPub();
        custom(first, NAME, "FacebookAN", ID, "fb_first", ALIAS, "first");
        String first_request = last_request();
        // The empty placement id makes this request's ad fail once it is created.
        custom(second, NAME, "FacebookAN", ID, "", ALIAS, "second");

        // Answered out of order; the empty placement fails and MoPub hears UNSPECIFIED.
        GCFacebookANAndroid.instance().create_platform_interstitial(last_request());
        pump();
        // Only the owner named by the reply's GUID hears anything. The first event, requested
        // earlier, stays untouched.
        assertEquals(asList("failed UNSPECIFIED"), second.calls);
        assertEquals(Collections.emptyList(), first.calls);

        // A repeated reply finds no owner, so only one ad loads.
        GCFacebookANAndroid.instance().create_platform_interstitial(first_request);
        // The first reply uses up the owner, so the repeat loads nothing more.
        GCFacebookANAndroid.instance().create_platform_interstitial(first_request);
        pump();
        assertEquals(asList("loaded"), first.calls);
        assertEquals(asList("FacebookAN_first"), sent("track_interstitial_loaded_listener"));
    }

    @Test
    public void provider_names_are_validated_and_a_valid_debug_forced_provider_replaces_the_servers()
    {
        MoPub mopub = new MoPub();
        custom(mopub, ALIAS, "menu");
        // The name check is case-sensitive: "admob" does not match AdMob.
        custom(mopub, NAME, "admob");
        custom(mopub, NAME, "Vungle"); // incentivized only
        assertEquals(Collections.emptyList(), methods_sent_to("AdSystem"));

        GCMoPubAndroid.instance().debug_set_forced_provider_name_interstitial("AdMob");
        custom(mopub, NAME, "FacebookAN");
        // This event has no extras at all and still asks for the forced AdMob.
        new AppLovinInterstitial().loadInterstitial(activity, mopub, new HashMap<String, Object>(), map());
        custom(mopub, NAME, "Bogus"); // the server's name is still validated
        GCMoPubAndroid.instance().debug_set_forced_provider_name_interstitial("Bogus"); // ignored
        // After the invalid forced name, requests use the server's name again, so this one asks
        // for FacebookAN.
        custom(mopub, NAME, "FacebookAN");

        String invalid = "failed ADAPTER_CONFIGURATION_ERROR";
        // The event with no name gets ADAPTER_NOT_FOUND. "admob", "Vungle" and "Bogus" each get
        // the configuration error. The three valid loads report nothing yet.
        assertEquals(asList("failed ADAPTER_NOT_FOUND", invalid, invalid, invalid), mopub.calls);
        List<String> providers = new ArrayList<>();
        for (String request : sent("request_interstitial")) providers.add(json(request).get(NAME));
        // Two requests are forced to AdMob and the last one uses the server's name.
        assertEquals(asList("AdMob", "AdMob", "FacebookAN"), providers);
    }

    @Test
    public void the_applovin_custom_event_loads_and_shows_an_applovin_interstitial()
    {
        // The AppLovin bridge must be initialized before its custom event can be answered.
        GCAppLovinAndroid.init_applovin();
        mopub_request("shop");
        MoPub mopub = new MoPub();
        AppLovinInterstitial event = new AppLovinInterstitial();
        event.loadInterstitial(activity, mopub, new HashMap<String, Object>(), map(ALIAS, "shop"));
        // AppLovinInterstitial needs no provider name in its extras; its request names AppLovin
        // itself.
        assertEquals("AppLovin", json(last_request()).get(NAME));

        GCAppLovinAndroid.instance().create_platform_interstitial(last_request());
        // No pump is needed here: the loaded call reaches MoPub during
        // create_platform_interstitial.
        assertEquals(asList("loaded"), mopub.calls);
        event.showInterstitial();
        pump();
        assertEquals(asList("loaded", "shown", "dismissed"), mopub.calls);
        assertEquals(asList("AppLovin_shop"), sent("track_interstitial_dismissed_listener"));
    }
}
