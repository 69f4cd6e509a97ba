/* Stand-in for the Facebook Audience Network SDK (not served by any registry here): the error
   handed to onError (a code and a message). */
package com.facebook.ads;

public class AdError {
    private final int m_error_code;
    private final String m_error_message;

    AdError(int error_code, String error_message) {
        m_error_code = error_code;
        m_error_message = error_message;
    }
}
