/*
 * Gson data holder for one route playback response: the vehicle, start and end times, distance,
 * the lat_lon_time points under speed_json and the route_events under routeevents. Every field is
 * stored and returned as is. A key missing from the JSON leaves its field at the Java default, so
 * either list can be null.
 */
package io.carx.CarX.ui.RoutePlayback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class routeplaymodel {
    @SerializedName("vehicle")
    private String vehicle;
    @SerializedName("starttime")
    private long starttime;
    @SerializedName("endtime")
    private long endtime;
    @SerializedName("distance")
    private float distance;
    @SerializedName("speed_json")
    private ArrayList<lat_lon_time> speed_json;
    @SerializedName("routeevents")
    private ArrayList<route_events> routeevents;

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setSpeed_json(ArrayList<lat_lon_time> speed_json) {
        this.speed_json = speed_json;
    }

    public void setRouteevents(ArrayList<route_events> routeevents) {
        this.routeevents = routeevents;
    }

    public String getVehicle() {
        return vehicle;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public float getDistance() {
        return distance;
    }

    public ArrayList<lat_lon_time> getSpeed_json() {
        return speed_json;
    }

    /**
     * Returns the list read from the routeevents key; callers reach it by this exact name, not by
     * getRouteevents.
     */
    public ArrayList<route_events> getRouteevrnts() {
        return routeevents;
    }
}
