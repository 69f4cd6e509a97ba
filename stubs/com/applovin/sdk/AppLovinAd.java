/* Stand-in for the AppLovin SDK (not served by any registry here): marks an ad object handed to
   the listeners. */
package com.applovin.sdk;

public interface AppLovinAd {
}
