/*
 * Holds one vehicle data record that Gson fills from JSON by the @SerializedName keys, with plain
 * setters and getters. Unlike the trip and overspeed models, most values here are typed: carId and
 * date are ints and distance, fuel, original_distance and duration are doubles. A key missing from
 * the JSON leaves a number at 0 and a string at null, so a zero cannot be told apart from an
 * absent value.
 */
package io.carx.CarX.ui.reports;

import com.google.gson.annotations.SerializedName;

public class vehicledatamodel {
    @SerializedName("carId")
    private int carId;
    /**
     * date is an int, so the JSON value must be a whole number that fits in an int for Gson to
     * read it.
     */
    @SerializedName("date")
    private int date;
    @SerializedName("time")
    private String time;
    @SerializedName("distance")
    private double distance;
    @SerializedName("fuel")
    private double fuel;
    /**
     * original_distance is stored beside distance as a separate value, and neither one is derived
     * from the other in this class.
     */
    @SerializedName("original_distance")
    private double original_distance;
    @SerializedName("duration")
    private double duration;
    /**
     * wduration comes as a string while duration is a double, so the two are kept separately and
     * are never converted into each other here.
     */
    @SerializedName("wduration")
    private String wduration;
    @SerializedName("vehicleNumber")
    private String vehicleNumber;


    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFuel(double fuel) {
        this.fuel = fuel;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * The accessors for wduration are named setWDuration and getWDuration, with a capital W.
     */
    public void setWDuration(String wduration) {
        this.wduration = wduration;
    }

    public void setOriginal_distance(double original_distance) {
        this.original_distance = original_distance;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public int getCarId() {
        return carId;
    }

    public int getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getDistance() {
        return distance;
    }

    public double getFuel() {
        return fuel;
    }

    public double getOriginal_distance() {
        return original_distance;
    }

    public double getDuration() {
        return duration;
    }

    public String getWDuration() {
        return wduration;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

}
