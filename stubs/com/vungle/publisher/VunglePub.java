/* Stand-in for the Vungle SDK (not served by any registry here): init (once, with a non-empty app
   id) caches an ad (posted: isAdPlayable, then onAdPlayableChanged(true)). playAd plays it to the
   end: onAdStart, onVideoView(true, 30000, 30000) - a completed view, which is what earns the
   reward (this SDK passes no reward amount) - then onAdEnd(false); the next ad is cached again
   afterwards (posted). playAd with nothing playable gives onAdUnavailable. Each step goes to the
   listeners registered when that step runs. */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
    private static final int VIDEO_DURATION_MILLIS = 30000;

    private static VunglePub s_instance = null;

    private final List<EventListener> m_listeners = new ArrayList<EventListener>();
    private boolean m_is_initialized = false;
    private volatile boolean m_is_ad_playable = false;

    private VunglePub() {
    }

    public static synchronized VunglePub getInstance() {
        if (s_instance == null) {
            s_instance = new VunglePub();
        }
        return s_instance;
    }

    public synchronized void init(Context context, String app_id) {
        if (m_is_initialized || app_id == null || app_id.length() == 0) {
            return;
        }
        m_is_initialized = true;
        cache_ad();
    }

    /** A listener already registered is not added a second time. */
    public synchronized void addEventListeners(EventListener... listeners) {
        for (EventListener listener : listeners) {
            if (listener != null && !m_listeners.contains(listener)) {
                m_listeners.add(listener);
            }
        }
    }

    public synchronized void removeEventListeners(EventListener... listeners) {
        for (EventListener listener : listeners) {
            m_listeners.remove(listener);
        }
    }

    public synchronized void clearEventListeners() {
        m_listeners.clear();
    }

    public boolean isAdPlayable() {
        return m_is_ad_playable;
    }

    public void playAd(AdConfig config) {
        synchronized (this) {
            if (!m_is_ad_playable) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners()) {
                            listener.onAdUnavailable("No ad is cached");
                        }
                    }
                });
                return;
            }
            m_is_ad_playable = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners()) {
                    listener.onAdStart();
                }
                for (EventListener listener : listeners()) {
                    listener.onVideoView(true, VIDEO_DURATION_MILLIS, VIDEO_DURATION_MILLIS);
                }
                for (EventListener listener : listeners()) {
                    listener.onAdEnd(false);
                }
                cache_ad();
            }
        });
    }

    /** Caches the next ad once the main looper runs. */
    private void cache_ad() {
        post(new Runnable() {
            @Override
            public void run() {
                m_is_ad_playable = true;
                for (EventListener listener : listeners()) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
    }

    /** The listeners registered right now (a copy, so they may remove themselves). */
    private synchronized List<EventListener> listeners() {
        return new ArrayList<EventListener>(m_listeners);
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
