// Stand-in for MPAndroidChart (not served here): the types PesoGraph uses, keeping what is set on them.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
