package com.github.mikephil.charting.formatter;

import java.util.Collection;

/**
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter: labels an x value with the string at
 * that index (dates, months, expense kinds); an x with no string gets "".
 */
public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values == null ? new String[0] : values.clone();
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values == null ? new String[0] : values.toArray(new String[0]);
    }

    public String getFormattedValue(float value) {
        // Here 1.6 rounds to index 2 and shows that label; MPAndroidChart's formatter returns ""
        // for any x that is not whole.
        int index = Math.round(value);
        if (index < 0 || index >= values.length) {
            return "";
        }
        return values[index] == null ? "" : values[index];
    }
}
