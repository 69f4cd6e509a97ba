/* Stand-in for the Vungle SDK (not served by any registry here): options for one playAd call.
   The stand-in keeps them but plays every ad the same way. */
package com.vungle.publisher;

public class AdConfig {
    private boolean m_is_incentivized = false;
    private boolean m_is_back_button_immediately_enabled = false;
    private String m_placement = null;

    public void setIncentivized(boolean is_incentivized) {
        m_is_incentivized = is_incentivized;
    }

    public void setBackButtonImmediatelyEnabled(boolean is_enabled) {
        m_is_back_button_immediately_enabled = is_enabled;
    }

    public void setPlacement(String placement) {
        m_placement = placement;
    }
}
