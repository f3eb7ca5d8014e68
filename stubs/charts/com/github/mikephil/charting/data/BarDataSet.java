package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet: the bars of one series (distance or duration per day,
 * expense per month or kind), with their colours and an optional border. The shadow colour is
 * kept; shadows are not drawn.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int barBorderColor = Color.BLACK;
    private float barBorderWidth;
    private int barShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarBorderColor(int color) {
        this.barBorderColor = color;
    }

    @Override
    public int getBarBorderColor() {
        return barBorderColor;
    }

    /** Border width in dp; 0 draws no border. */
    public void setBarBorderWidth(float width) {
        this.barBorderWidth = width;
    }

    @Override
    public float getBarBorderWidth() {
        return barBorderWidth;
    }

    public void setBarShadowColor(int color) {
        this.barShadowColor = color;
    }

    public int getBarShadowColor() {
        return barShadowColor;
    }
}
