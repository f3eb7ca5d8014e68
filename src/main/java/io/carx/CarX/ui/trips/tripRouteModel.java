/*
 * Gson fills the three primitive fields by their keys. A missing key reads as 0, not null.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a trip's route: latitude, longitude and time (epoch seconds).
 */
public class tripRouteModel {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("time")
    private double time;
}
