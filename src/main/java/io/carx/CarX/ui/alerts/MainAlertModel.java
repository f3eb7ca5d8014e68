/*
 * Holds one alert row for CustomAlertAdapter, filled either by Gson from the JSON keys named in
 * the annotations or through its setters.
 */
package io.carx.CarX.ui.alerts;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

class MainAlertModel {

    @SerializedName("vehicleno")
    private String vehicleno;
    @SerializedName("message")
    private String message;
    @SerializedName("time")
    private String time;
    /**
     * The adapter reads latitude from this without a null check, so every alert shown needs a
     * location.
     */
    @SerializedName("location")
    private LatLng location;
    /**
     * Stays 0 when the key is absent; the adapter colours only statuses 1, 2 and 4 through 10.
     */
    @SerializedName("status")
    private int status;


    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Writes the field serialized under "time"; the matching getter is getTimeDate.
     */
    public void setTimeDate(String date) {
        this.time = date;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeDate() {
        return time;
    }

    public LatLng getLocation() {
        return location;
    }

    public int getStatus() {
        return status;
    }



}
