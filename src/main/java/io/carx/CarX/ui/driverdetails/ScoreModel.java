/*
 * Read-only Gson target for one trip's numbers, all doubles so that integer and fractional JSON
 * values both parse.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * One scored trip: its start time (epoch seconds), duration (seconds), distance and, when the server
 * measured it, original_distance (km; 0 when unknown).
 */
public class ScoreModel {
    @SerializedName("time")
    private double time;
    @SerializedName("duration")
    private double duration;
    @SerializedName("distance")
    private double distance;
    /**
     * A missing key leaves 0.0, the same as a sent zero, so a test for 0 covers both cases.
     */
    @SerializedName("original_distance")
    private double original_distance;

    public double getTime() {
        return time;
    }

    public double getDuration() {
        return duration;
    }

    public double getDistance() {
        return distance;
    }

    public double getOriginal_distance() {
        return original_distance;
    }
}
