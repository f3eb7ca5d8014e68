package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's CircleOptions: the geofence circle the app draws (centre,
 * radius in metres, stroke and fill) before GoogleMap.addCircle.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    int fillColor;
    float strokeWidth = 10.0f;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
