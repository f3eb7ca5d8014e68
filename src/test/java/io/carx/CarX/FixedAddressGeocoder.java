/*
 * Robolectric uses this shadow for Geocoder in tests that register it. The static line is set by
 * names(), read by every instance's getFromLocation, and cleared by reset() between tests.
 */
package io.carx.CarX;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder for the geofence tests: Robolectric's answers nothing unless told per instance,
 * and the app makes a new Geocoder for every lookup. This one names any point with the address
 * line a test gives (none until then), as a phone's geocoder names the place picked.
 */
@Implements(Geocoder.class)
public class FixedAddressGeocoder {

    /**
     * While this is null, every lookup returns an empty list.
     */
    private static String line;

    public static void names(String addressLine) {
        line = addressLine;
    }

    @Resetter
    public static void reset() {
        line = null;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (line == null || maxResults < 1) return new ArrayList<>();
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, line);
        // "Indiranagar, Bengaluru, Karnataka" splits into three parts, giving sub-locality
        // Indiranagar and locality Bengaluru; a line with no comma gives the same text for both.
        String[] parts = line.split(",\\s*");
        a.setSubLocality(parts[0]);
        a.setLocality(parts.length > 1 ? parts[1] : parts[0]);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return Collections.singletonList(a);
    }
}
