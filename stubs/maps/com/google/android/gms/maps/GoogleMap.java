package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap. There is no map renderer here: the map keeps what
 * the app gives it (markers, polylines, circles, tile overlays, camera, map type, UI settings,
 * my-location flag, camera target bounds and listeners) so that the app's screens run and a test
 * can read it back and play the user's taps (performMapClick, performMarkerClick,
 * performInfoWindowClick). Camera moves apply at once; animateCamera's callback and the
 * camera-move listener are posted on the main looper, as a real map calls them later.
 */
public final class GoogleMap {

    /**
     * The Maps SDK's MAP_TYPE_NONE (0) has no constant here.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLngBounds cameraTargetBounds;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    /** The view the map is shown in; set by SupportMapFragment and MapView. */
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position must be specified for a marker.");
        }
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("ci" + nextId++, options, circles);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("A TileProvider must be set.");
        }
        TileOverlay overlay = new TileOverlay("to" + nextId++, options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polyline, circle and tile overlay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        tileOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * The Maps SDK throws IllegalArgumentException for a duration that is not strictly positive,
     * but this clamps it to 0. The callback only ever gets onFinish, never onCancel, even when a
     * later move interrupts it.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            handler.postDelayed(callback::onFinish, Math.max(0, durationMs));
        }
    }

    private void applyCamera(CameraUpdate update) {
        int width = 0;
        int height = 0;
        float density = 1.0f;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            density = view.getResources().getDisplayMetrics().density;
        }
        if (update.needsMapSize() && (width == 0 || height == 0)) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): the map "
                    + "has no size yet; layout has not happened for the map view.");
        }
        CameraPosition next = update.apply(camera, width, height, density);
        if (cameraTargetBounds != null && !cameraTargetBounds.contains(next.target)) {
            LatLng t = next.target;
            double lat = Math.max(cameraTargetBounds.southwest.latitude,
                    Math.min(cameraTargetBounds.northeast.latitude, t.latitude));
            double lng = Math.max(cameraTargetBounds.southwest.longitude,
                    Math.min(cameraTargetBounds.northeast.longitude, t.longitude));
            next = new CameraPosition(new LatLng(lat, lng), next.zoom, next.tilt, next.bearing);
        }
        camera = next;
        // One onCameraMove is posted per move, while a real map calls it many times as the camera
        // travels.
        handler.post(() -> {
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
        });
    }

    /** Keeps the camera's target inside bounds from now on (null lifts the limit). */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        this.cameraTargetBounds = bounds;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Like the real map, refuses without a location permission granted to the app. */
    public void setMyLocationEnabled(boolean enabled) {
        // Without a view, the permission is not checked and the flag is simply set; the Maps SDK
        // throws SecurityException whenever location permission is missing.
        if (enabled && view != null) {
            Context context = view.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        this.myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.onCameraMoveListener = listener;
    }

    /**
     * The map counts as loaded once its view is laid out on the screen with a width and a height, as
     * the real map loads its tiles then; a view taken off the screen before that never loads. The callback kept then (the
     * last one set) is called once.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
        handler.post(this::loadWhenLaidOut);
    }

    private void loadWhenLaidOut() {
        if (view == null) {
            return;
        }
        if (!view.isAttachedToWindow() || view.getWidth() == 0 || view.getHeight() == 0) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    if (v.isAttachedToWindow() && v.getWidth() > 0 && v.getHeight() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        handler.post(GoogleMap.this::loadWhenLaidOut);
                    }
                }
            });
            return;
        }
        loaded();
    }

    private void loaded() {
        OnMapLoadedCallback pending = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (pending != null) {
            pending.onMapLoaded();
        }
    }


    // What a test reads back, and the taps it plays.

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(tileOverlays));
    }

    public LatLngBounds getLatLngBoundsForCameraTarget() {
        return cameraTargetBounds;
    }

    /** A tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on marker. Unless the app's listener answers true (handled), the map opens the
     * marker's info window and centres the camera on it.
     */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        applyCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        return false;
    }

    /** A tap on marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
