package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a day's track: latitude, longitude, time (epoch seconds) and speed (km/h).
 */
public class TripTracks {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("time")
    private double time;
    @SerializedName("speed")
    private int speed;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getTime() {
        return time;
    }

    public int getSpeed() {
        return speed;
    }
}
