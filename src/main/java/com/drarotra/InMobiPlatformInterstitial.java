/*
 * Adapts one InMobi interstitial object to the generic interstitial contract, following the same
 * pattern as the incentivized adapter without any reward handling. The constructor creates the
 * InMobi object on the UI thread with this adapter as its listener. load and show post InMobi
 * calls to the UI thread, and has_cached reports readiness. The listener callbacks become Unity
 * events through GCInMobiAndroid and null-guarded calls on the generic delegate. A click flag, set
 * by onAdInteraction and cleared by onAdDismissed, suppresses the dismissed Unity event after a
 * click.
 */
package com.drarotra;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class InMobiPlatformInterstitial implements GenericInterstitialAdapter, PlatformInterstitial, InMobiInterstitial.InterstitialAdListener
{
    // Interstitial tracking
    private static InMobiPlatformInterstitial s_instance = null;
    private GenericInterstitialDelegate m_generic_delegate = null;
    /**
     * Null until the constructor's UI-thread task runs; load and show rely on that task having run
     * first.
     */
    private InMobiInterstitial m_interstitial = null;

    /**
     * Reported in every Unity event; show replaces it before posting the show task.
     */
    private String m_placement_alias = "";

    public InMobiPlatformInterstitial(String placement_alias, final String placement_id)
    {
        s_instance = this;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // An unparsable or null placement_id makes Long.valueOf throw
                // NumberFormatException, which is logged and leaves the id at 0. The InMobi object
                // is still created with that 0.
                long id = 0;
                try
                {
                    id = Long.valueOf(placement_id);
                }
                catch (NumberFormatException e)
                {
                    Logger.log(Logger.LOG_LEVEL.ERROR, "InMobiPlatformInterstitial placement_id was invalid");
                }
                // The outer instance, not the Runnable, is passed so InMobi's callbacks reach the
                // listener methods below.
                m_interstitial = new InMobiInterstitial(NativeUtilities.get_activity(), id, InMobiPlatformInterstitial.this);
            }
        });

        // Assigned on the calling thread immediately, independent of when the posted task runs.
        m_placement_alias = placement_alias;
    }

    private static InMobiPlatformInterstitial instance() { return s_instance; }


    // Generic Interstitial Adapter functionality
    @Override
    public void set_generic_delegate(GenericInterstitialDelegate delegate) { m_generic_delegate = delegate; }

    @Override
    public void load()
    {
        // Unlike the incentivized adapter, load writes no debug log before posting.
        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_interstitial.load();
            }
        });
    }

    @Override
    public void show(String placement_alias)
    {
        m_placement_alias = placement_alias;

        NativeUtilities.get_activity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // If the ad is not ready, only an error is logged; no Unity event or delegate call
                // reports the failed show.
                if(m_interstitial.isReady())
                {
                    m_interstitial.show();
                }
                else
                {
                    Logger.log(Logger.LOG_LEVEL.ERROR, "InMobiPlatformInterstitial was shown without being loaded");
                }
            }
        });

    }

    @Override
    public boolean has_cached()
    {
        // Returns false while the constructor's task has not yet created the ad, rather than
        // dereferencing null.
        if (m_interstitial != null)
        {
            return m_interstitial.isReady();
        }
        else
        {
            return false;
        }
    }

    @Override
    public void invalidate() {}

    @Override
    public void interstitial_on_application_resume()
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformInterstitial interstitial_on_application_resume; closing ad");
        // On resume the delegate is told the interstitial closed, whether or not one is showing;
        // Unity gets no event.
        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_closed(this);
        }
    }

    @Override
    public String get_placement_alias() { return m_placement_alias; }


    //InMobi delegates
    private boolean m_has_clicked_interstitial = false;

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformInterstitial onAdLoadSucceeded (ad loaded)");
        // Unity is notified even without a delegate; only the delegate call is null-guarded.
        GCInMobiAndroid.fire_unity_event("track_interstitial_loaded_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_loaded(this);
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status)
    {
        Logger.log(Logger.LOG_LEVEL.WARNING,"InMobiPlatformInterstitial onAdLoadFailed ERROR: " + status.getMessage());
        GCInMobiAndroid.fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_failed_to_load(this);
        }
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformInterstitial onAdDisplayed (show)");
        GCInMobiAndroid.fire_unity_event("track_interstitial_displayed_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_shown(this);
        }
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad)
    {
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformInterstitial onAdDismissed");

        // A clicked showing fires no dismissed Unity event. The flag is cleared for the next
        // showing.
        if (!m_has_clicked_interstitial)
        {
            GCInMobiAndroid.fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias);
        }
        m_has_clicked_interstitial = false;

        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_closed(this);
        }
    }

    @Override
    public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> interaction_info)
    {
        // Set first, so the following dismissal of this showing skips its Unity event.
        m_has_clicked_interstitial = true;

        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformInterstitial onAdInteraction (click)");
        GCInMobiAndroid.fire_unity_event("track_interstitial_clicked_listener", m_placement_alias);

        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_clicked(this);
        }
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial ad)
    {
        // Only the delegate hears about leaving the application.
        Logger.log(Logger.LOG_LEVEL.DEBUG,"InMobiPlatformInterstitial onUserLeftApplication");
        if (m_generic_delegate != null)
        {
            m_generic_delegate.interstitial_left_application(this);
        }
    }

    /**
     * Interstitials grant no reward, so reward callbacks are ignored.
     */
    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> reward_info)
    {

    }
}
