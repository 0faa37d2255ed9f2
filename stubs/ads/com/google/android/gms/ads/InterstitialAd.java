// Stand-in for the ads SDK's interstitial ad (ads are not rebuilt here): it loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Shows the loaded ad. */
    public void a() {
    }
}
