/* Stand-in for the Facebook Audience Network SDK (not served by any registry here): marks an ad
   object handed to the listeners. */
package com.facebook.ads;

public interface Ad {
}
