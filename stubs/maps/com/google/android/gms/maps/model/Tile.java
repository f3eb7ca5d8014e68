package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's Tile: one map tile's image (encoded bytes, e.g. PNG) and its
 * size in pixels, as a TileProvider such as the heatmap returns it.
 */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
