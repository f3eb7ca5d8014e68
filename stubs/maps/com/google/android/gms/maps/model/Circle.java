package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Circle: the geofence circle made by GoogleMap.addCircle. The
 * app moves it with setCenter (and may resize it); it keeps those and leaves the map's list on
 * remove().
 */
public final class Circle {

    private final String id;
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    /**
     * Stroke and fill are fixed after creation here; the Maps SDK Circle has setters for them.
     */
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    /** Made by GoogleMap.addCircle; owner is the map's circle list. */
    public Circle(String id, CircleOptions options, List<Circle> owner) {
        this.id = id;
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        // Only leaves the list; there is no drawing to erase.
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
