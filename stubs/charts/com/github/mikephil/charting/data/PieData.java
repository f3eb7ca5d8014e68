package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieData: the one data set a PieChart draws.
 */
public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public int getEntryCount() {
        return dataSet == null ? 0 : dataSet.getEntryCount();
    }

    /** The sum of the slice values. */
    public float getYValueSum() {
        float sum = 0;
        for (int i = 0; i < getEntryCount(); i++) {
            sum += dataSet.getEntryForIndex(i).getValue();
        }
        return sum;
    }
}
