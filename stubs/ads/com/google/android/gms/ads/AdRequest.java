// Stand-in for the ads SDK's AdRequest (ads are not rebuilt here): a request that asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
