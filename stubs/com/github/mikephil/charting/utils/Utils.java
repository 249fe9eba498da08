// Stand-in for MPAndroidChart (not served here): the types PesoGraph uses, keeping what is set on them.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
