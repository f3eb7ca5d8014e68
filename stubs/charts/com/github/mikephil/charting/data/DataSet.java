package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet: a labelled list of entries with its colours (used in
 * turn, entry by entry) and the colour and size (dp) of the value texts.
 */
public abstract class DataSet<T extends Entry> {

    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    /**
     * The library defaults to 17 and stores the size in pixels; here the default is 9 and the size
     * stays in dp.
     */
    private float valueTextSize = 9f;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        // The library's default colour is a different light blue.
        colors.add(Color.rgb(100, 181, 246));
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public List<T> getEntries() {
        return entries;
    }

    /** One colour for every entry. */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /** Colours used in turn, entry by entry. */
    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** The colour of the entry at index. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextSize(float dp) {
        this.valueTextSize = dp;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
