/*
 * Single-field Gson target: address is read from the "address" key and returned as is, null when
 * absent.
 */
package io.carx.CarX.ui.geofence;

import com.google.gson.annotations.SerializedName;

/**
 * The place of a zone as the zone list sends it; the app shows its address.
 */
public class location_array {
    @SerializedName("address")
    private String address;

    public String getAddress() {
        return address;
    }
}
