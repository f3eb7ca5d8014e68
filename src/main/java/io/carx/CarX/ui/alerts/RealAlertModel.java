/*
 * Read-only Gson target for one alert; all six values are Strings taken from the JSON keys in the
 * annotations and returned unchanged.
 */
package io.carx.CarX.ui.alerts;

import com.google.gson.annotations.SerializedName;

/**
 * One device alert (ignition, overspeed, parking, door, AC, panic...): position (text), vehicle
 * number, status text (e.g. "Ignition On"), time (epoch seconds, text) and type.
 */
public class RealAlertModel {
    @SerializedName("lat")
    private String lat;
    @SerializedName("lng")
    private String lng;
    @SerializedName("vehicleno")
    private String vehicleno;
    /**
     * Free text rather than a code, so callers must match the whole string and any change in
     * wording breaks those comparisons.
     */
    @SerializedName("status")
    private String status;
    /**
     * Text seconds, so callers parse with Long.parseLong first, which throws on null or a decimal
     * value.
     */
    @SerializedName("time")
    private String time;
    @SerializedName("type")
    private String type;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
