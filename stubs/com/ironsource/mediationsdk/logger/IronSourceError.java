/* Stand-in for the IronSource SDK (not served by any registry here): an error code and message
   handed to the failure callbacks. */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final int m_error_code;
    private final String m_error_message;

    public IronSourceError(int error_code, String error_message) {
        m_error_code = error_code;
        m_error_message = error_message;
    }

    public int getErrorCode() {
        return m_error_code;
    }

    public String getErrorMessage() {
        return m_error_message;
    }

    @Override
    public String toString() {
        return "errorCode:" + m_error_code + ", errorMessage:" + m_error_message;
    }
}
