package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate: a camera move made by CameraUpdateFactory and
 * applied by GoogleMap.moveCamera/animateCamera. It computes the new camera from the current one
 * and, for a bounds fit, from the map view's size (Web Mercator, 256 dp world tile at zoom 0).
 */
public final class CameraUpdate {

    /**
     * A fixed range, whereas the Maps SDK's minimum and maximum zoom depend on the map type and
     * the place.
     */
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final int width;
    private final int height;
    private final CameraPosition position;

    /** width/height are the size to fit bounds into, or 0 to use the map view's size. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding, int width, int height,
                 CameraPosition position) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.width = width;
        this.height = height;
        this.position = position;
    }

    /** True for newLatLngBounds(bounds, padding), which needs the map view's size. */
    boolean needsMapSize() {
        return bounds != null && width == 0;
    }

    /**
     * The camera after this update. widthPx/heightPx/density are the map view's size, used only
     * for a bounds fit. A NaN zoom keeps the current zoom.
     */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (position != null) {
            return new CameraPosition(position.target, clampZoom(position.zoom), position.tilt, position.bearing);
        }
        if (bounds != null) {
            return width == 0 ? fit(current, widthPx, heightPx, density) : fit(current, width, height, density);
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : clampZoom(zoom);
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }

    private CameraPosition fit(CameraPosition current, int widthPx, int heightPx, float density) {
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double widthDp = Math.max(1.0, (widthPx - 2.0 * padding) / density);
        double heightDp = Math.max(1.0, (heightPx - 2.0 * padding) / density);
        double zoomX = lngSpan <= 0 ? MAX_ZOOM : log2(widthDp * 360.0 / (256.0 * lngSpan));
        double zoomY = north - south <= 0 ? MAX_ZOOM : log2(heightDp * 2.0 * Math.PI / (256.0 * (north - south)));
        float fitZoom = clampZoom((float) Math.min(zoomX, zoomY));
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2.0)));
        LatLng center = new LatLng(centerLat, bounds.getCenter().longitude);
        // Tilt and bearing stay as they were, unlike the Maps SDK's newLatLngBounds, which gives a
        // camera with tilt 0 and bearing 0.
        return new CameraPosition(center, fitZoom, current.tilt, current.bearing);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }
}
