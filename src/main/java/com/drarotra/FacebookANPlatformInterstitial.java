/*
 * Wraps one Audience Network interstitial placement behind the generic interstitial interfaces.
 * load builds a new InterstitialAd on the UI thread, makes this object its listener and starts
 * loading. show, also on the UI thread, shows the loaded ad or reports a load failure. Each SDK
 * listener callback sends a fire_unity_event message with the current alias and forwards the event
 * to the generic delegate.
 */
package com.drarotra;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookANPlatformInterstitial implements InterstitialAdListener, GenericInterstitialAdapter, PlatformInterstitial  {
    // The delegate to inform about ad events
    private GenericInterstitialDelegate m_generic_delegate = null;

    // The instance of the InterstitialAd
    private InterstitialAd m_interstitial_placement = null;


    // The placement ID of the interstitial
    private String m_placement_id = "";

    /**
     * Sent with every event message. The constructor sets it and each show replaces it.
     */
    private String m_placement_alias = "";

    /*
        Public Methods
    */

    public FacebookANPlatformInterstitial(String placementId, String placement_alias) {
        m_placement_id = placementId;
        m_placement_alias = placement_alias;
    }

    @Override
    public void load() {
        // The work is posted, so load returns before the ad object exists, and has_cached stays
        // false until the Runnable has run and the ad has loaded.
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each load replaces the previous ad object, so a loaded ad that was never shown
                // is dropped.
                m_interstitial_placement = new InterstitialAd(NativeUtilities.get_activity(), m_placement_id);
                m_interstitial_placement.setAdListener(FacebookANPlatformInterstitial.this);
                m_interstitial_placement.loadAd();
            }
        }
        );
    }

    @Override
    public void set_generic_delegate(GenericInterstitialDelegate delegate) {
        m_generic_delegate = delegate;
    }

    @Override
    public void show(final String placement_alias) {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The alias is set inside the posted Runnable, so callbacks handled before it runs
                // still carry the old alias.
                m_placement_alias = placement_alias;

                // The null case covers show being called before load has created an ad.
                if (m_interstitial_placement == null || !m_interstitial_placement.isAdLoaded())
                {
                    GCFacebookANAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);
                    m_generic_delegate.interstitial_failed_to_load(FacebookANPlatformInterstitial.this);
                    return;
                }
                // The delegate is told shown when the SDK calls onInterstitialDisplayed.
                m_interstitial_placement.show();
            }
        });
    }

    @Override
    public void invalidate() {
        // Unused
    }

    @Override
    public boolean has_cached() {
        // Returns false before the first load has run on the UI thread.
        return m_interstitial_placement != null ? m_interstitial_placement.isAdLoaded() : false;
    }

    @Override
    public void interstitial_on_application_resume() {
        // Unused
    }

    @Override
    public String get_placement_alias() {
        return m_placement_alias;
    }

    /*
        InterstitialAdListener Methods
    */

    @Override
    public void onAdClicked(Ad ad) {

        // The Ad argument is ignored. Only this instance's ad has this object as its listener, so
        // every callback refers to this placement.
        GCFacebookANAndroid.fire_unity_event("track_interstitial_clicked_listener", m_placement_alias);
        m_generic_delegate.interstitial_clicked(this);

    }

    @Override
    public void onAdLoaded(Ad ad) {
        GCFacebookANAndroid.fire_unity_event("track_interstitial_loaded_listener", m_placement_alias);
        m_generic_delegate.interstitial_loaded(this);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The AdError details are dropped. Every error is reported as a load failure.
        GCFacebookANAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);
        m_generic_delegate.interstitial_failed_to_load(this);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        GCFacebookANAndroid.fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias);
        m_generic_delegate.interstitial_closed(this);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        GCFacebookANAndroid.fire_unity_event("track_interstitial_displayed_listener", m_placement_alias);
        m_generic_delegate.interstitial_shown(this);
    }
}
