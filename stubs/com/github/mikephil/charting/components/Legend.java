// Stand-in for MPAndroidChart (not served here): the types PesoGraph uses, keeping what is set on them.
package com.github.mikephil.charting.components;

public class Legend {
    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public enum LegendForm {
        LINE
    }
}
