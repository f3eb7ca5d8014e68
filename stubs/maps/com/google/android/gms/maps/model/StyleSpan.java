package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's StyleSpan: a stroke style laid over a number of polyline
 * segments (1 unless given). The app adds one gradient span per route with
 * PolylineOptions.addSpan.
 */
public final class StyleSpan {

    private final StrokeStyle style;
    private final double segments;

    public StyleSpan(StrokeStyle style) {
        this(style, 1.0);
    }

    public StyleSpan(StrokeStyle style, double segments) {
        if (segments <= 0) {
            throw new IllegalArgumentException("A style must be applied to some segments on a polyline.");
        }
        this.style = style;
        this.segments = segments;
    }

    public StrokeStyle getStyle() {
        return style;
    }

    public double getSegments() {
        return segments;
    }
}
