/*
 * Read-only Gson target for one alert record; every value, including coordinates, distance and
 * time, arrives and stays as a String.
 */
package io.carx.CarX.ui.alerts;

import com.google.gson.annotations.SerializedName;

/**
 * One geofence alert: position (text), distance from the zone (metres, text), zone name, type ("In"
 * or "Out"), time (epoch seconds, text) and vehicle number.
 */
public class AlertModel {
    /**
     * Coordinates are text, so map code must parse them, for example with Double.parseDouble,
     * which throws on null or non-numeric input.
     */
    @SerializedName("lat")
    private String lat;
    @SerializedName("lng")
    private String lng;
    @SerializedName("distance")
    private String distance;
    @SerializedName("geoName")
    private String geoName;
    @SerializedName("type")
    private String type;
    /**
     * Epoch seconds as text: parse to long and multiply by 1000 before building a Date, so "1000"
     * becomes 1000000 ms.
     */
    @SerializedName("time")
    private String time;
    @SerializedName("vehicleno")
    private String vehicleno;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDistance() {
        return distance;
    }

    public String getGeoName() {
        return geoName;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getVehicleno() {
        return vehicleno;
    }
}
