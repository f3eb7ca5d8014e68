package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps SDK's TileOverlay: a tile layer (the heatmap) made by
 * GoogleMap.addTileOverlay. It keeps its provider and leaves the map's list on remove().
 */
public final class TileOverlay {

    private final String id;
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;

    /** Made by GoogleMap.addTileOverlay; owner is the map's overlay list. */
    public TileOverlay(String id, TileOverlayOptions options, List<TileOverlay> owner) {
        this.id = id;
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
