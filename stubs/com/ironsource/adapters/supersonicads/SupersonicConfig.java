/* Stand-in for the IronSource SDK (not served by any registry here): the offerwall configuration
   object; setClientSideCallbacks only stores its value. */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {

    private static SupersonicConfig s_config = null;

    private boolean m_client_side_callbacks = false;

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        if (s_config == null) {
            s_config = new SupersonicConfig();
        }
        return s_config;
    }

    public void setClientSideCallbacks(boolean client_side_callbacks) {
        m_client_side_callbacks = client_side_callbacks;
    }
}
