/*
 * Gson model for one GPS statistics entry. Date and time are strings; duration, distance and
 * original_distance are doubles. Each maps from the JSON key of the same name and is reached
 * through plain getters and setters. GPSStatResData holds a list of these as its output.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

class GPSStatModel {
    @SerializedName("date")
    private String date;
    @SerializedName("time")
    private String time;
    @SerializedName("duration")
    private double duration;
    @SerializedName("distance")
    private double distance;
    /**
     * A separate key from distance. The two values are kept apart and never combined in this
     * class.
     */
    @SerializedName("original_distance")
    private double original_distance;

    public void setTime(String time) {
        this.time = time;
    }

    public void setOriginal_distance(double original_distance) {
        this.original_distance = original_distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public double getOriginal_distance() {
        return original_distance;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

}
