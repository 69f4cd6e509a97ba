/*
 * Plugs a PlatformInterstitial chosen by provider name into MoPub's custom event interstitial
 * flow. loadInterstitial keeps the MoPub listener and checks GC_PROVIDER_NAME from the server
 * extras, which a debug-forced name may replace. It then asks GCAdCommon for a platform
 * interstitial, with this object as owner. When set_platform_interstitial delivers it, the object
 * is registered as the interstitial adapter with GCMoPubAndroid, made to report to this delegate,
 * and loaded. Its callbacks are then relayed one for one to the MoPub listener, while
 * showInterstitial and onInvalidate are passed down to it.
 */
package com.drarotra;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class GCCustomInterstitial extends CustomEventInterstitial implements GenericInterstitialDelegate,PlatformInterstitialOwner {

    /**
     * Stored before any check so that both failure paths in loadInterstitial and every delegate
     * callback can report through it; the callbacks rely on loadInterstitial having run first.
     */
    private CustomEventInterstitialListener m_interstitial_listener = null;
    private String m_provider_name;
    private PlatformInterstitial m_interstitial = null;

    @Override
    public void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        m_interstitial_listener = interstitialListener;

        // A missing name fails with ADAPTER_NOT_FOUND and an unknown one with
        // ADAPTER_CONFIGURATION_ERROR; neither case requests a platform interstitial.
        if( serverExtras.containsKey("GC_PROVIDER_NAME") == false )
        {
            Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub custom interstitial request did not include a provider name.");
            m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_NOT_FOUND);
        }
        else
        {
            m_provider_name = serverExtras.get("GC_PROVIDER_NAME");
            Logger.log(Logger.LOG_LEVEL.DEBUG, "GCCustomInterstitial loadInterstitial for provider " + m_provider_name );

            if (GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL, m_provider_name) == false) {
                Logger.log(Logger.LOG_LEVEL.ERROR, "MoPub custom interstitial request did not include a valid provider name: " + m_provider_name);
                m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            else {
                // A debug-forced name replaces the server's name only when it is also a valid
                // interstitial provider; otherwise the server's name is kept.
                if (GCMoPubAndroid.s_debug_forced_provider_name_interstitial != ""
                        && GCAdCommon.is_valid_provider_name(GCAdCommon.AdPresentationType.INTERSTITIAL, GCMoPubAndroid.s_debug_forced_provider_name_interstitial)) {
                    m_provider_name = GCMoPubAndroid.s_debug_forced_provider_name_interstitial;
                    Logger.log(Logger.LOG_LEVEL.WARNING, "MoPub custom interstitial request changing provider name to " + m_provider_name + " via debug request.");
                }

                GCAdCommon.request_platform_interstitial(m_provider_name, serverExtras, this);
            }
        }
    }

    @Override // From CustomEventInterstitial
    public void showInterstitial()
    {
        Logger.log( Logger.LOG_LEVEL.DEBUG, "GCCustomInterstitial " + m_provider_name + " showInterstitial called."  );
        // Uses the alias that GCMoPubAndroid holds as current, not the platform object's own
        // alias. Before set_platform_interstitial has run, this only logs an error.
        if( m_interstitial != null )
            m_interstitial.show( GCMoPubAndroid.instance().get_current_interstitial_placement_alias() );
        else
            Logger.log( Logger.LOG_LEVEL.ERROR, "GCCustomInterstitial " + m_provider_name + " tried to show when m_interstitial was null!");
    }

    @Override // From CustomEventInterstitial
    public void onInvalidate()
    {
        if( m_interstitial != null )
            m_interstitial.invalidate();
    }

    // Receives the platform interstitial created by the ad SDK, registers it as the adapter and starts loading it.
    @Override // From PlatformInterstitialOwner
    public void set_platform_interstitial(PlatformInterstitial interstitial)
    {
        Logger.log( Logger.LOG_LEVEL.DEBUG, "Initializing GCCustomInterstitial for provider " + m_provider_name + " with a PlatformInterstitial created by the ad SDK" );

        // The delivered object must also implement GenericInterstitialAdapter, or this cast throws
        // ClassCastException.
        GenericInterstitialAdapter adapter = (GenericInterstitialAdapter)interstitial;

        GCMoPubAndroid.set_interstitial_adapter( adapter );

        m_interstitial = interstitial;
        // The delegate is set before load() so that the loaded or failed callback it raises
        // reaches this object.
        m_interstitial.set_generic_delegate( this );
        m_interstitial.load();
    }

    // Generic Interstitial Delegate

    @Override
    public void interstitial_clicked(PlatformInterstitial sender) {
        m_interstitial_listener.onInterstitialClicked();
    }

    @Override
    public void interstitial_failed_to_load(PlatformInterstitial sender) {
        // Every load failure is reported to MoPub as UNSPECIFIED, whatever its cause.
        m_interstitial_listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
    }

    @Override
    public void interstitial_loaded(PlatformInterstitial sender) {
        m_interstitial_listener.onInterstitialLoaded();
    }

    @Override
    public void interstitial_closed(PlatformInterstitial sender) {
        m_interstitial_listener.onInterstitialDismissed();
    }

    @Override
    public void interstitial_shown(PlatformInterstitial sender) {
        m_interstitial_listener.onInterstitialShown();
    }

    @Override
    public void interstitial_left_application(PlatformInterstitial sender) {
        m_interstitial_listener.onLeaveApplication();
    }

}
