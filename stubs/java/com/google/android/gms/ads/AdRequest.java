// Stand-in for com.google.android.gms.ads.AdRequest (+ Builder): plain stand-in, an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
