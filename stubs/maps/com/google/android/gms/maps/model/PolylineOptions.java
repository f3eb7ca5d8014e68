package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's PolylineOptions: the route line the app builds (points with
 * add/addAll, colour, width, gradient spans) before GoogleMap.addPolyline.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    final List<StyleSpan> spans = new ArrayList<>();
    int color = 0xff000000;
    float width = 10.0f;
    boolean geodesic;
    float zIndex;
    /**
     * No visible() setter here, so a line always starts visible; the Maps SDK PolylineOptions has
     * visible(boolean).
     */
    boolean visible = true;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions addSpan(StyleSpan span) {
        spans.add(span);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<StyleSpan> getSpans() {
        return spans;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
