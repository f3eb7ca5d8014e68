package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polyline: a route line on the map made by
 * GoogleMap.addPolyline. The app grows it during playback with getPoints/setPoints, recolours and
 * hides it; it keeps those and leaves the map's list on remove().
 */
public final class Polyline {

    private final String id;
    private final List<Polyline> owner;
    private List<LatLng> points;
    /**
     * Spans and width are fixed after creation here; the Maps SDK Polyline also has setSpans,
     * setWidth and setZIndex.
     */
    private final List<StyleSpan> spans;
    private int color;
    private float width;
    private boolean geodesic;
    private float zIndex;
    private boolean visible;

    /** Made by GoogleMap.addPolyline; owner is the map's polyline list. */
    public Polyline(String id, PolylineOptions options, List<Polyline> owner) {
        this.id = id;
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.spans = new ArrayList<>(options.spans);
        this.color = options.color;
        this.width = options.width;
        this.geodesic = options.geodesic;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        // Only leaves the list; nothing is drawn.
        owner.remove(this);
    }

    /** A copy of the points, as the map hands out. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<StyleSpan> getSpans() {
        return new ArrayList<>(spans);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
