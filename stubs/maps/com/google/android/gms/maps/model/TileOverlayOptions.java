package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileOverlayOptions: the app passes its heatmap tile provider
 * through it to GoogleMap.addTileOverlay.
 */
public final class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
