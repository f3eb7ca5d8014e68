package com.google.maps.android.heatmaps;

import android.graphics.Color;

/**
 * Stand-in for android-maps-utils' heatmap Gradient: colours at rising start points in [0, 1]
 * (the app uses green to red). colorAt blends the two neighbouring colours for an intensity.
 */
public class Gradient {

    final int[] colors;
    final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        if (colors.length != startPoints.length) {
            throw new IllegalArgumentException("colors and startPoints should be same length");
        }
        if (colors.length == 0) {
            throw new IllegalArgumentException("No colors have been defined");
        }
        for (int i = 1; i < startPoints.length; i++) {
            if (startPoints[i] <= startPoints[i - 1]) {
                throw new IllegalArgumentException("startPoints should be in increasing order");
            }
        }
        this.colors = colors.clone();
        this.startPoints = startPoints.clone();
    }

    /** The colour for intensity in [0, 1]; transparent below the first start point. */
    int colorAt(float intensity) {
        // Below the first start point this is fully transparent, whereas android-maps-utils fades
        // in from a transparent copy of the first colour.
        if (intensity < startPoints[0]) {
            return Color.TRANSPARENT;
        }
        for (int i = 1; i < startPoints.length; i++) {
            if (intensity <= startPoints[i]) {
                float f = (intensity - startPoints[i - 1]) / (startPoints[i] - startPoints[i - 1]);
                return blend(colors[i - 1], colors[i], f);
            }
        }
        return colors[colors.length - 1];
    }

    /**
     * Blends in RGB, not in HSV as android-maps-utils does.
     */
    private static int blend(int a, int b, float f) {
        return Color.argb(
                Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * f),
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * f),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * f),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f));
    }
}
