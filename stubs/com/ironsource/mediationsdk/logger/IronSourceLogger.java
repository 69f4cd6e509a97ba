/* Stand-in for the IronSource SDK (not served by any registry here): only the log tag enum that
   LogListener.onLog receives. */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

    public enum IronSourceTag {
        API,
        ADAPTER_API,
        CALLBACK,
        ADAPTER_CALLBACK,
        NETWORK,
        INTERNAL,
        NATIVE
    }
}
