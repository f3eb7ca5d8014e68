package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's IBarDataSet: what BarData and BarChart read from a bar data set
 * (the app lists its BarDataSets under this type).
 */
public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    int getValueTextColor();

    float getValueTextSize();

    int getBarBorderColor();

    float getBarBorderWidth();
}
