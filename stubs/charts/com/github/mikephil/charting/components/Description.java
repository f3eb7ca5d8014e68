package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: a small text in the chart's bottom-right corner. The
 * app either turns it off or sets its text.
 */
public class Description extends ComponentBase {

    /**
     * The library's default text is "Description Label"; here it is empty, so nothing shows until
     * the text is set.
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
