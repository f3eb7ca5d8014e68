/*
 * A mutable holder with one setter and one getter per field, each only storing or returning the
 * value, with no checks. The SerializedName keys also let Gson read or write it directly, and
 * their spelling must stay as it is: starttime is lower case while stopTime and carId are camel
 * case. Every field but avgspeed is text, so distance, fuel_used and the dates keep whatever
 * format they were given in.
 */
package io.carx.CarX.ui.shareTrips.recordedTrips;

import com.google.gson.annotations.SerializedName;

/**
 * One recorded trip row, filled by hand from the recorded trips reply: id, driver name, car id,
 * vehicle, relative time label, distance, start and stop dates, status, average speed, the speed
 * track JSON and the fuel used.
 */
public class RecordedTripModel {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("carId")
    private String carId;
    @SerializedName("vehicle")
    private String vehicle;
    @SerializedName("time")
    private String time;
    @SerializedName("distance")
    private String distance;
    @SerializedName("starttime")
    private String starttime;
    @SerializedName("stopTime")
    private String stopTime;
    @SerializedName("status")
    private String status;
    /**
     * An int, so it reads 0 when unset. Gson reading a fractional value such as 42.5 into it would
     * throw, so such a value has to be rounded before it is stored.
     */
    @SerializedName("avgspeed")
    private int avgspeed;
    /**
     * Held as raw JSON text; nothing in this class parses or checks it.
     */
    @SerializedName("speed_json")
    private String speed_json;
    @SerializedName("fuel_used")
    private String fuel_used;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAvgspeed(int avgspeed) {
        this.avgspeed = avgspeed;
    }

    public void setSpeed_json(String speed_json) {
        this.speed_json = speed_json;
    }

    public void setFuel_used(String fuel_used) {
        this.fuel_used = fuel_used;
    }

    /**
     * A field that was never set returns null here, or 0 for avgspeed.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCarId() {
        return carId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getTime() {
        return time;
    }

    public String getDistance() {
        return distance;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getStatus() {
        return status;
    }

    public int getAvgspeed() {
        return avgspeed;
    }

    public String getSpeed_json() {
        return speed_json;
    }

    public String getFuel_used() {
        return fuel_used;
    }
}
