// Stand-in for Google Mobile Ads (not served here): every load fails, no reward is ever granted.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /** There is no ad service to start; loads report the failure themselves. */
    public static void initialize(Context context) {
    }
}
