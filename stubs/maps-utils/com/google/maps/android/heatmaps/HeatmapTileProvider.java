package com.google.maps.android.heatmaps;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for android-maps-utils' HeatmapTileProvider: the driver heatmap. Builder().data(points)
 * (rejects an empty list, as the app's comments expect), gradient(...) and build() give a provider
 * that keeps its points and gradient. getTile draws a 256 px tile: each point adds a Gaussian blob
 * (radius 20 px) in Web Mercator pixels, intensities are scaled to the tile's peak and coloured by
 * the gradient at 70 % opacity, as PNG bytes; a tile no point reaches is NO_TILE.
 */
public class HeatmapTileProvider implements TileProvider {

    private static final int TILE = 256;
    private static final int RADIUS = 20;
    private static final double OPACITY = 0.7;
    private static final Gradient DEFAULT_GRADIENT = new Gradient(
            new int[]{Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)}, new float[]{0.2f, 1f});

    private final List<LatLng> points;
    private final Gradient gradient;

    private HeatmapTileProvider(Builder builder) {
        this.points = builder.points;
        this.gradient = builder.gradient;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public Gradient getGradient() {
        return gradient;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        double world = TILE * Math.pow(2, zoom);
        double[][] grid = new double[TILE][TILE];
        double sigma = RADIUS / 3.0;
        // Intensities are scaled to this tile's own peak, so a lone point reaches full red;
        // android-maps-utils divides by a maximum computed for the zoom level over all points, so
        // neighbouring tiles agree.
        double peak = 0;
        for (LatLng p : points) {
            double px = (p.longitude + 180.0) / 360.0 * world - (double) x * TILE;
            double sin = Math.sin(Math.toRadians(p.latitude));
            double py = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world - (double) y * TILE;
            // Points are not wrapped across the 180th meridian, whereas android-maps-utils also
            // draws points from the neighbouring world copy on edge tiles.
            if (px < -RADIUS || py < -RADIUS || px >= TILE + RADIUS || py >= TILE + RADIUS) {
                continue;
            }
            int x0 = Math.max(0, (int) Math.floor(px - RADIUS));
            int x1 = Math.min(TILE - 1, (int) Math.ceil(px + RADIUS));
            int y0 = Math.max(0, (int) Math.floor(py - RADIUS));
            int y1 = Math.min(TILE - 1, (int) Math.ceil(py + RADIUS));
            for (int i = x0; i <= x1; i++) {
                for (int j = y0; j <= y1; j++) {
                    double d2 = (i - px) * (i - px) + (j - py) * (j - py);
                    if (d2 <= RADIUS * RADIUS) {
                        grid[i][j] += Math.exp(-d2 / (2 * sigma * sigma));
                        peak = Math.max(peak, grid[i][j]);
                    }
                }
            }
        }
        if (peak == 0) {
            return NO_TILE;
        }
        Bitmap bitmap = Bitmap.createBitmap(TILE, TILE, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < TILE; i++) {
            for (int j = 0; j < TILE; j++) {
                if (grid[i][j] > 0) {
                    int c = gradient.colorAt((float) (grid[i][j] / peak));
                    bitmap.setPixel(i, j, Color.argb((int) (Color.alpha(c) * OPACITY),
                            Color.red(c), Color.green(c), Color.blue(c)));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Tile(TILE, TILE, out.toByteArray());
    }

    public static class Builder {
        private List<LatLng> points;
        private Gradient gradient = DEFAULT_GRADIENT;

        public Builder data(Collection<LatLng> latLngs) {
            if (latLngs.isEmpty()) {
                throw new IllegalArgumentException("No input points.");
            }
            this.points = new ArrayList<>(latLngs);
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public HeatmapTileProvider build() {
            if (points == null) {
                throw new IllegalStateException("No input data: you must use .data before building");
            }
            return new HeatmapTileProvider(this);
        }
    }
}
