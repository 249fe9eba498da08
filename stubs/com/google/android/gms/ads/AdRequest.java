// Stand-in for Google Mobile Ads (not served here): every load fails, no reward is ever granted.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
