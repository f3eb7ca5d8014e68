package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Marker: a pin the app put on the map with
 * GoogleMap.addMarker. It keeps position, title, snippet, icon, anchor, rotation, flat, alpha,
 * visibility and the app's tag (the app stores car ids and expiry in it) and leaves the map's
 * list on remove().
 */
public final class Marker {

    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private boolean flat;
    private float rotation;
    private float zIndex;
    private float alpha;
    private boolean visible;
    private Object tag;
    /**
     * Only a flag here; no window is ever drawn.
     */
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.flat = options.flat;
        this.rotation = options.rotation;
        this.zIndex = options.zIndex;
        this.alpha = options.alpha;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Fixed after creation here: the Maps SDK Marker also has setSnippet, setZIndex and
     * hideInfoWindow, which this stub lacks.
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     * The Maps SDK Marker has no getIcon; it exists only in this stub, as do getAnchorU and
     * getAnchorV.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Opens this marker's info window (title and snippet) if it has a title. */
    public void showInfoWindow() {
        infoWindowShown = visible && title != null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " \"" + title + "\"}";
    }
}
