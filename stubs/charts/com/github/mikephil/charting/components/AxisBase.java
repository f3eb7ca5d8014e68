package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase: the settings the app gives an axis (granularity, grid
 * lines, axis line, label count, the label formatter). The chart reads them when it draws.
 */
public abstract class AxisBase extends ComponentBase {

    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    /**
     * This starts at 0 here, while the library starts at 6 and clamps setLabelCount to 2..25.
     */
    private int labelCount;
    /**
     * The library accepts any axis value formatter, but only IndexAxisValueFormatter fits here.
     */
    private IndexAxisValueFormatter valueFormatter;

    /** Smallest step between labels; turns granularity on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** At most this many labels (0: as many as fit). */
    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
