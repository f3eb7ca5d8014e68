/*
 * Gson model for one trip statistics record, made of date, time, distance, duration and original
 * distance. Each field is bound to the JSON key of the same name through SerializedName and has a
 * plain getter and setter.
 */
package io.carx.CarX.ui.RoutePlayback;

import com.google.gson.annotations.SerializedName;

public class NewTripStats2 {

    /**
     * date is an int, so Gson expects a whole JSON number here. The other four fields are doubles
     * and accept fractions.
     */
    @SerializedName("date")
    private int date;
    @SerializedName("time")
    private double time;
    @SerializedName("distance")
    private double distance;
    @SerializedName("duration")
    private double duration;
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
