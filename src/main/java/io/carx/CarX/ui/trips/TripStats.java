/*
 * Package-private Gson model for the summary numbers of one trip. Every field is a primitive, so
 * any absent key reads as 0, and a true zero cannot be told apart from a missing value.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

class TripStats {

    /**
     * An int, unlike the other fields, which are all doubles.
     */
    @SerializedName("date")
    private int date;

    @SerializedName("time")
    private double time;

    @SerializedName("duration")
    private double duration;

    @SerializedName("distance")
    private double distance;

    /**
     * Kept separately from distance. Both are filled independently from their own keys.
     */
    @SerializedName("original_distance")
    private double original_distance;

    public void setDate(int date) {
        this.date = date;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setOriginal_distance(double original_distance) {
        this.original_distance = original_distance;
    }

    public int getDate() {
        return date;
    }

    public double getTime() {
        return time;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public double getOriginal_distance() {
        return original_distance;
    }
}
