/* Stand-in for the AppsFlyer SDK (not served by any registry here): nothing is sent anywhere;
   once startTracking has run, every trackEvent is recorded in tracked_events. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** One tracked event: its name and a copy of its values (empty when none were given). */
    public static final class TrackedEvent {
        public final String event_name;
        public final Map<String, Object> event_values;

        private TrackedEvent(String event_name, Map<String, Object> event_values) {
            this.event_name = event_name;
            this.event_values = event_values;
        }
    }

    private static AppsFlyerLib s_instance = null;

    /** Events tracked after startTracking, oldest first. */
    public final List<TrackedEvent> tracked_events =
            Collections.synchronizedList(new ArrayList<TrackedEvent>());

    private volatile boolean m_is_tracking = false;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (s_instance == null) {
            s_instance = new AppsFlyerLib();
        }
        return s_instance;
    }

    public AppsFlyerLib init(String dev_key, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void startTracking(Application application, String dev_key) {
        m_is_tracking = true;
    }

    public void trackEvent(Context context, String event_name, Map<String, Object> event_values) {
        if (!m_is_tracking) {
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        if (event_values != null) {
            values.putAll(event_values);
        }
        tracked_events.add(new TrackedEvent(event_name, Collections.unmodifiableMap(values)));
    }
}
