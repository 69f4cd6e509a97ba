/* Stand-in for the AdMob SDK (not served by any registry here): an ad request and its error
   codes. Test devices are kept but change nothing. */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> m_test_devices;

    private AdRequest(List<String> test_devices) {
        m_test_devices = test_devices;
    }

    public static final class Builder {
        private final List<String> m_test_devices = new ArrayList<String>();

        public Builder addTestDevice(String device_id) {
            m_test_devices.add(device_id);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(m_test_devices));
        }
    }
}
