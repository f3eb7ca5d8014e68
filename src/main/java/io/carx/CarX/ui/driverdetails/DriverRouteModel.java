/*
 * Read-only Gson target for one route point of two floats and a double.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a day's route: latitude, longitude and time (epoch seconds).
 */
public class DriverRouteModel {
    /**
     * A float keeps about seven significant digits, so a latitude such as 12.345678 comes back
     * within roughly a millionth of a degree, well under a metre.
     */
    @SerializedName("lat")
    private float lat;
    @SerializedName("lng")
    private float lng;
    @SerializedName("time")
    private double time;

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public double getTime() {
        return time;
    }
}
