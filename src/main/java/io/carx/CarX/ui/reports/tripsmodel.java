/*
 * Holds one trip record as eleven strings that Gson fills from JSON through the @SerializedName
 * keys, with plain setters and getters over them. Every value, including distance, fuel used and
 * duration, stays a string, so a caller that wants to sort or total trips has to parse them
 * itself. A key missing from the JSON leaves its field null.
 */
package io.carx.CarX.ui.reports;

import com.google.gson.annotations.SerializedName;

public class tripsmodel {
    @SerializedName("id")
    private String id;
    @SerializedName("vehicle_number")
    private String vehicleNumber;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("stop_time")
    private String stopTime;
    /**
     * The JSON keys are startLatlng and stopLatlng while the fields and accessors are spelled
     * Latlang, so the annotation is what keeps them linked.
     */
    @SerializedName("startLatlng")
    private String startLatlang;
    @SerializedName("stopLatlng")
    private String stopLatlang;
    /**
     * The fields are all lower case but the accessors are setStartLocation and getStartLocation,
     * and the same holds for the stop location. Bean-style tooling that derives property names
     * from methods will not match the field names.
     */
    @SerializedName("startlocation")
    private String startlocation;
    @SerializedName("stoplocation")
    private String stoplocation;
    @SerializedName("distance")
    private String distance;
    @SerializedName("fuelused")
    private String fuelused;
    /**
     * The JSON key journey_time is read into duration, so code that asks for the journey time
     * should call getDuration.
     */
    @SerializedName("journey_time")
    private String duration;

    public void setId(String id) {
        this.id = id;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setStartLatlang(String startLatlang) {
        this.startLatlang = startLatlang;
    }

    public void setStopLatlang(String stopLatlang) {
        this.stopLatlang = stopLatlang;
    }

    public void setStartLocation(String startlocation) {
        this.startlocation = startlocation;
    }

    public void setStopLocation(String stoplocation) {
        this.stoplocation = stoplocation;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFuelused(String fuelused) { this.fuelused = fuelused;}

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getStartLatlang() {
        return startLatlang;
    }

    public String getStopLatlang() {
        return stopLatlang;
    }

    public String getStartLocation() {
        return startlocation;
    }

    public String getStopLocation() {
        return stoplocation;
    }

    public String getDistance() {
        return distance;
    }

    public String getFuelused() {
        return fuelused;
    }

    public String getDuration() {
        return duration;
    }

}
