package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-maps-utils' PolyUtil: the toll screen decodes the "points" of a
 * directions answer with decode(). The encoding is the published polyline format: each value is
 * the difference from the previous one, times 1e5, zig-zag signed, in 5-bit groups (low group
 * first, 0x20 marks "more follows") each written as a character of value + 63; latitude and
 * longitude alternate.
 */
public class PolyUtil {

    private PolyUtil() {
    }

    public static List<LatLng> decode(final String encodedPath) {
        int len = encodedPath.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int[] next = readValue(encodedPath, index);
            lat += next[0];
            next = readValue(encodedPath, next[1]);
            lng += next[0];
            index = next[1];
            path.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return path;
    }

    /** Reads one value at index: {value, index after it}. */
    private static int[] readValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
