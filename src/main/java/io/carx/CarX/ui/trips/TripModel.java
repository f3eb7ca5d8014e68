package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one trip row. Every field is a string, including time and distance, so formatting
 * is left to the caller. Setter names differ from the JSON keys: setName writes "tripdrivername".
 */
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

    public void setName(String name) {
        this.tripdrivername = name;
    }

    public void setCarId(String id) {
        this.tripcarid = id;
    }

    public void setVehicle(String vehicle) {
        this.tripvehicle = vehicle;
    }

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
