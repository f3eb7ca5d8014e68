/*
 * Holds one parsed statistics entry from a JSON response: a time and date as strings, two
 * distances and a duration as doubles, and a nested StatsAnalysis object. Gson fills the fields by
 * their @SerializedName keys. Callers read each entry through the getters.
 */
package io.carx.CarX.ui.statics;

import com.google.gson.annotations.SerializedName;

public class StatsModel {
    @SerializedName("time")
    private String time;

    /**
     * Kept next to distance as a separate value. The class does not relate the two in any way.
     */
    @SerializedName("original_distance")
    private double original_distance;
    @SerializedName("distance")
    private double distance;

    @SerializedName("duration")
    private double duration;
    @SerializedName("date")
    private String date;
    /**
     * Nested object parsed by Gson from the "analysis" key. It has a getter but no setter, so only
     * deserialization assigns it.
     */
    @SerializedName("analysis")
    private StatsAnalysis analysis;

    /**
     * Returns null when the response has no "analysis" key, so callers must check it before using
     * it.
     */
    public StatsAnalysis getAnalysis() {
        return analysis;
    }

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
