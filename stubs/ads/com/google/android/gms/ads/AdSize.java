// Stand-in for the ads SDK's AdSize (ads are not rebuilt here): g is the one banner size the app names.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize g = new AdSize();
}
