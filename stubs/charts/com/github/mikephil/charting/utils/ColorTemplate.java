package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's ColorTemplate: the app colours its bars with rgb("FFA726") style
 * hex strings and its expense charts with the COLORFUL_COLORS palette (five strong colours, one
 * per expense kind).
 */
public class ColorTemplate {

    /**
     * These five colours differ from those in MPAndroidChart's COLORFUL_COLORS, so charts are
     * coloured otherwise than with the library.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(211, 47, 47),
            Color.rgb(251, 140, 0),
            Color.rgb(253, 216, 53),
            Color.rgb(67, 160, 71),
            Color.rgb(30, 136, 229)
    };

    /** The opaque colour for a hex string "RRGGBB" (a leading '#' is allowed). */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
