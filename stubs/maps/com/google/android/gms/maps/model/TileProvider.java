package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's TileProvider: hands the map the image for tile (x, y) at a
 * zoom level, or NO_TILE where it has nothing to draw. The app's only provider is the heatmap.
 */
public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
