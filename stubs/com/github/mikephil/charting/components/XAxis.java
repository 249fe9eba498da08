// Stand-in for MPAndroidChart (not served here): the types PesoGraph uses, keeping what is set on them.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    /**
     * Every setting is only stored. The LineChart stub draws no axis, so labels, grid lines and
     * formatter have no effect, unlike in the library.
     */
    private XAxisPosition position;
    private float labelRotationAngle;
    private int labelCount;
    private boolean forceLabels;
    private float textSize;
    private int textColor;
    private boolean drawGridLines = true;
    private boolean granularityEnabled;
    private float granularity;
    private ValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setLabelRotationAngle(float angle) {
        this.labelRotationAngle = angle;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public enum XAxisPosition {
        BOTTOM_INSIDE
    }
}
