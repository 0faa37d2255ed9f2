// Stand-in for the ads SDK's AdListener (ads are not rebuilt here): no ad ever loads, so a() is never called.
package com.google.android.gms.ads;

public class AdListener {

    /** Called when an ad has loaded. */
    public void a() {
    }
}
