/*
 * Holds one route event read by Gson from the JSON keys stops, latlng, time and message, with
 * plain getters and setters that neither check nor convert values. routeplaymodel keeps a list of
 * these under its routeevents key.
 */
package io.carx.CarX.ui.RoutePlayback;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

class route_events {
    @SerializedName("stops")
    private int stops;
    @SerializedName("latlng")
    private LatLng latlng;
    @SerializedName("time")
    private long time;
    @SerializedName("message")
    private String message;

    public int getStops() {
        return stops;
    }

    public void setStops(int stops) {
        this.stops = stops;
    }

    public void setLatLng(LatLng latlng) {
        this.latlng = latlng;

    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LatLng getLatLng() {
        return latlng;
    }

    public long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

}
