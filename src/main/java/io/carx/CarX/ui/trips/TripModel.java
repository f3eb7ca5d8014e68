/*
 * Maps one trip entry from a Gson-parsed list response. Six fields are bound to explicit "trip..."
 * or plain keys, and the rest are bound by their field names. The setters for those six use
 * different names, for example setName writes tripdrivername, so the accessor names do not match
 * the JSON keys.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

public class TripModel {
    @SerializedName("tripdrivername")
    private String tripdrivername;

    @SerializedName("tripcarid")
    private String tripcarid;

    @SerializedName("tripvehicle")
    private String tripvehicle;

    @SerializedName("triptime")
    private String triptime;

    @SerializedName("status")
    private String status;

    @SerializedName("distance")
    private String distance;

    // The fields below have no annotation, so their JSON keys are the field names.
    private String id, mobile, startTime, endTime, startLoc, stopLoc, fuelUsed, tripType;
    /**
     * Primitive doubles default to 0.0 when the key is absent, so a missing coordinate cannot be
     * told apart from a zero one.
     */
    private double startLat, startLon, stopLat, stopLon;
    /**
     * The scores and mobile have setters but no getters here.
     */
    private int carxScore, conScore, speScore, focusScore;

    public void setID(String id) { this.id = id; }
    public String getID() { return id; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getStartTime() { return startTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getEndTime() { return endTime; }
    public void setStartLoc(String startLoc) { this.startLoc = startLoc; }
    public String getStartLoc() { return startLoc; }
    public void setStopLoc(String stopLoc) { this.stopLoc = stopLoc; }
    public String getStopLoc() { return stopLoc; }
    public void setFuelUsed(String fuelUsed) { this.fuelUsed = fuelUsed; }
    public String getFuelUsed() { return fuelUsed; }
    public void setTripType(String tripType) { this.tripType = tripType; }
    public String getTripType() { return tripType; }
    public void setStartLat(double startLat) { this.startLat = startLat; }
    public double getStartLat() { return startLat; }
    public void setStartLon(double startLon) { this.startLon = startLon; }
    public double getStartLon() { return startLon; }
    public void setStopLat(double stopLat) { this.stopLat = stopLat; }
    public double getStopLat() { return stopLat; }
    public void setStopLon(double stopLon) { this.stopLon = stopLon; }
    public double getStopLon() { return stopLon; }
    public void setCarxScore(int carxScore) { this.carxScore = carxScore; }
    public void setConScore(int conScore) { this.conScore = conScore; }
    public void setSpeScore(int speScore) { this.speScore = speScore; }
    public void setFocusScore(int focusScore) { this.focusScore = focusScore; }

    /**
     * Writes tripdrivername, which getName returns.
     */
    public void setName(String name) {
        this.tripdrivername = name;
    }

    /**
     * Writes tripcarid, so getCarId and getID return different fields.
     */
    public void setCarId(String id) {
        this.tripcarid = id;
    }

    public void setVehicle(String vehicle) {
        this.tripvehicle = vehicle;
    }

    /**
     * Writes triptime, which is separate from startTime and endTime.
     */
    public void setTime(String time) {
        this.triptime = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getName() {
        return tripdrivername;
    }


    public String getCarId() {
        return tripcarid;
    }

    public String getVehicle() {
        return tripvehicle;
    }

    public String getTime() {
        return triptime;
    }

    public String getStatus() {
        return status;
    }

    public String getDistance() {
        return distance;
    }

}
