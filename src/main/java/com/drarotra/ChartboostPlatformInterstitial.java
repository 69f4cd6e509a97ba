/*
 * Wraps one Chartboost placement behind the generic interstitial interfaces. The placement is
 * either a normal interstitial or a more-apps placement, and the constructor decides which. load
 * registers this object with the shared SDK delegate and then either reports an ad that is already
 * cached or asks the SDK to cache one. show plays the cached ad or reports a failure. SDK
 * callbacks come back through the GCChartboostInterstitialDelegate methods, which send a
 * fire_unity_event message and forward to the generic delegate. Close and load failure unregister
 * this object, so the next request must call load again to get events.
 */
package com.drarotra;

import com.chartboost.sdk.Chartboost;

public class ChartboostPlatformInterstitial implements GCChartboostInterstitialDelegate, GenericInterstitialAdapter, PlatformInterstitial  {

    /**
     * Set by set_generic_delegate. load and show check it for null, but the SDK callbacks call it
     * without a check, so set it before load.
     */
    private GenericInterstitialDelegate m_generic_delegate = null;
    private String m_placement_id = "";
    private String m_placement_alias = "";
    /**
     * True from a click until the next close. During that close it stops the dismissed message.
     */
    private boolean m_has_clicked_interstitial = false;
    /**
     * Fixed at construction. load, show and has_cached use it to choose between the interstitial
     * and more-apps SDK calls.
     */
    private boolean m_is_more_games_placement = false;

    /*
        Public Methods
    */

    public ChartboostPlatformInterstitial(String placement_alias, String placement_id) {
        m_placement_id = placement_id;
        m_placement_alias = placement_alias;

        // This is a substring test, so any placement id that contains the more-apps id is treated
        // as a more-apps placement.
        m_is_more_games_placement = m_placement_id.contains(GCChartboostAndroid.CHARTBOOST_MORE_APPS_PLACEMENT_ID);
    }

    @Override
    public void load() {
        Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostPlatformInterstitial load");
        // Registration happens before the cache check, so the SDK's loaded callback for the
        // caching request below reaches this instance.
        GCChartboostAndroid.chartboost_sdk_delegate().add_generic_delegate(this);

        // When an ad is already cached, the delegate is told loaded directly, with no
        // fire_unity_event or automation log, unlike interstitial_loaded.
        if (has_cached()) {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostPlatformInterstitial had a cached interstitial");
            if (m_generic_delegate != null) {
                m_generic_delegate.interstitial_loaded(this);
            }
        }
        else {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "ChartboostPlatformInterstitial had no cached interstitial; caching");

            if (!m_is_more_games_placement) {
                Chartboost.cacheInterstitial(m_placement_id);
            }
            else {
                Chartboost.cacheMoreApps(m_placement_id);
            }
        }
    }

    @Override
    public void set_generic_delegate(GenericInterstitialDelegate generic_delegate) {
        m_generic_delegate = generic_delegate;
    }

    @Override
    public void show(String placement_alias) {
        // The alias passed here replaces the one from the constructor, and every later event
        // message carries it.
        m_placement_alias = placement_alias;
        // With nothing cached, nothing is shown and a load failure is reported in its place.
        if(has_cached()) {
            if (!m_is_more_games_placement) {
                Chartboost.showInterstitial(m_placement_id);
            }
            else {
                Chartboost.showMoreApps(m_placement_id);
            }
        }
        else {
            Logger.log(Logger.LOG_LEVEL.ERROR, "ChartboostPlatformInterstitial was shown without being loaded");

            // Fire unity event
            GCChartboostAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);

            // Fire delegate event
            if (m_generic_delegate != null) {
                m_generic_delegate.interstitial_failed_to_load(this);
            }
        }
    }

    @Override
    public boolean has_cached() {
        // Asks the SDK about the cache that matches this placement's type.
        return !m_is_more_games_placement ? Chartboost.hasInterstitial(m_placement_id) :
            Chartboost.hasMoreApps(m_placement_id);
    }

    @Override
    public void invalidate() {

    }

    @Override
    public void interstitial_on_application_resume() {

    }

    @Override
    public String get_placement_alias() {
        return m_placement_alias;
    }

    /*
        GCChartboostInterstitialDelegate Methods
    */

    @Override
    public void interstitial_clicked(String placement_id) {
        // The shared SDK delegate passes each event to every registered instance. Comparing the
        // placement id lets each instance react only to its own placement.
        if(this.m_placement_id.equals(placement_id)) {
            // The close of a clicked showing skips the dismissed Unity event. Close clears the
            // flag for the next showing.
            m_has_clicked_interstitial = true;
            GCChartboostAndroid.fire_unity_event("track_interstitial_clicked_listener", m_placement_alias);
            GCAdCommon.automation_log_ad_info("Chartboost", placement_id, "Clicked", "Interstitial");

            m_generic_delegate.interstitial_clicked(this);
        }
    }

    @Override
    public void interstitial_closed(String placement_id) {
        if(this.m_placement_id.equals(placement_id)) {
            // After a close this instance stops receiving events for its placement until load
            // registers it again.
            GCChartboostAndroid.chartboost_sdk_delegate().remove_generic_delegate(this);

            // A click earlier in this showing leaves only the clicked message sent, not dismissed.
            if(!m_has_clicked_interstitial) {
                GCChartboostAndroid.fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias);
            }
            m_has_clicked_interstitial = false;
            GCAdCommon.automation_log_ad_info("Chartboost", placement_id, "Dismissed", "Interstitial");

            m_generic_delegate.interstitial_closed(this);
        }
    }

    @Override
    public void interstitial_failed_to_load(String placement_id) {
        if(this.m_placement_id.equals(placement_id)) {
            // Unregisters for the same reason as on close, so a retry has to go through load.
            GCChartboostAndroid.chartboost_sdk_delegate().remove_generic_delegate(this);
            GCChartboostAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);
            m_generic_delegate.interstitial_failed_to_load(this);
        }
    }

    @Override
    public void interstitial_loaded(String placement_id) {
        if(this.m_placement_id.equals(placement_id)) {
            // Unlike close and failure, loaded keeps the registration, so the shown, clicked and
            // closed callbacks for the coming show still arrive.
            GCChartboostAndroid.fire_unity_event("track_interstitial_loaded_listener", m_placement_alias);
            GCAdCommon.automation_log_ad_info("Chartboost", placement_id, "Loaded", "Interstitial");
            m_generic_delegate.interstitial_loaded(this);
        }
    }

    @Override
    public void interstitial_shown(String placement_id) {
        if(this.m_placement_id.equals(placement_id)) {
            GCChartboostAndroid.fire_unity_event("track_interstitial_displayed_listener", m_placement_alias);
            GCAdCommon.automation_log_ad_info("Chartboost", placement_id, "Displayed", "Interstitial");
            m_generic_delegate.interstitial_shown(this);
        }
    }
}
