package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps SDK's BitmapDescriptor: the image of a marker. Made only by
 * BitmapDescriptorFactory; it keeps the bitmap, or the hue of a default marker, it was made from.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, or null for a default marker. */
    public Bitmap getBitmap() {
        // Not in the Maps SDK's BitmapDescriptor, which is opaque; getHue likewise.
        return bitmap;
    }

    /** The hue of a default marker (HUE_RED for defaultMarker()); NaN for a bitmap. */
    public float getHue() {
        return hue;
    }
}
