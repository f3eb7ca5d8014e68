/*
 * Holds one overspeed report entry as five strings that Gson reads from the JSON keys named in
 * each @SerializedName. Setters and getters only store and return the fields, so speed, time and
 * coordinates stay as text and any parsing is left to callers.
 */
package io.carx.CarX.ui.reports;

import com.google.gson.annotations.SerializedName;

public class overspeedreportmodel {

    /**
     * The JSON key vehicleNumber is bound to the field vehicleno, so renaming the field keeps the
     * mapping but editing the annotation value breaks it.
     */
    @SerializedName("vehicleNumber")
    private String vehicleno;
    @SerializedName("location")
    private String location;

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    @SerializedName("time")
    private String time;
    @SerializedName("speed")
    private String speed;
    @SerializedName("latlng")
    private String latlng;

    public String getVehicleno() {
        return vehicleno;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    public String getSpeed() {
        return speed;
    }

    public String getLatlng() {
        return latlng;
    }
}
