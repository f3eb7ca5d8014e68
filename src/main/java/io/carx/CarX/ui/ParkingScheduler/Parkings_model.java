/*
 * Holds one parking schedule as the adapter reads it, with SerializedName mapping each field to
 * its JSON key, such as _id to id. After creation the adapter changes only active, when a row is
 * paused or resumed.
 */
package io.carx.CarX.ui.ParkingScheduler;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class Parkings_model {

    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * 0 is one-off, 1 daily, and any other value weekly, as the adapter displays them.
     */
    @SerializedName("loop")
    private int loop;
    /**
     * Upper-case three-letter day codes such as "MON"; shown only for weekly schedules.
     */
    @SerializedName("days")
    private JSONArray days;
    /**
     * Vehicle ids, matched as strings against vehicle_model car ids.
     */
    @SerializedName("vehicles")
    private JSONArray vehicles;
    @SerializedName("active")
    private int active;
    /**
     * Seconds since the epoch for one-off schedules, and seconds since midnight for repeating
     * ones; endtime follows the same rule.
     */
    @SerializedName("starttime")
    private long starttime;
    @SerializedName("endtime")
    private long endtime;



    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setDays(JSONArray days) {
        this.days = days;
    }

    public void setVehicles(JSONArray vehicles) {
        this.vehicles = vehicles;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLoop() {
        return loop;
    }

    public JSONArray getDays() {
        return days;
    }


    public JSONArray getVehicles() {
        return vehicles;
    }

    public int getActive() {
        return active;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

}
