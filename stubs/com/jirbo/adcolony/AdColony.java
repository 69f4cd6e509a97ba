/* Stand-in for the AdColony SDK (not served by any registry here): configure caches each zone
   it is given (posted), and a zone is cached again after each of its ads has been shown (posted).
   A zone not given to configure is unknown and never ready. */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
    private static final Set<String> s_configured_zones = new HashSet<String>();
    private static final Set<String> s_cached_zones = new HashSet<String>();
    private static final List<AdColonyV4VCListener> s_v4vc_listeners = new ArrayList<AdColonyV4VCListener>();

    private AdColony() {
    }

    public static synchronized void configure(Activity activity, String client_options, String app_id, String... zone_ids) {
        if (app_id == null || app_id.length() == 0 || zone_ids == null) {
            return;
        }
        for (String zone_id : zone_ids) {
            if (zone_id != null && zone_id.length() > 0) {
                s_configured_zones.add(zone_id);
                cache_zone(zone_id);
            }
        }
    }

    /** A listener already registered is not added a second time. */
    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        if (listener != null && !s_v4vc_listeners.contains(listener)) {
            s_v4vc_listeners.add(listener);
        }
    }

    public static synchronized void removeV4VCListener(AdColonyV4VCListener listener) {
        s_v4vc_listeners.remove(listener);
    }

    public static void resume(Activity activity) {
    }

    static synchronized boolean is_zone_ready(String zone_id) {
        return s_configured_zones.contains(zone_id) && s_cached_zones.contains(zone_id);
    }

    /**
     * Takes the zone's cached ad for a show; false when the zone is not ready. The zone is not
     * ready again until it has cached its next ad.
     */
    static synchronized boolean use_zone(String zone_id) {
        if (!is_zone_ready(zone_id)) {
            return false;
        }
        s_cached_zones.remove(zone_id);
        return true;
    }

    /** Caches an ad for the zone once the main looper runs. */
    static void cache_zone(final String zone_id) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (AdColony.class) {
                    if (s_configured_zones.contains(zone_id)) {
                        s_cached_zones.add(zone_id);
                    }
                }
            }
        });
    }

    /** The V4VC listeners registered right now (a copy, so they may remove themselves). */
    static synchronized List<AdColonyV4VCListener> v4vc_listeners() {
        return new ArrayList<AdColonyV4VCListener>(s_v4vc_listeners);
    }

    static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
