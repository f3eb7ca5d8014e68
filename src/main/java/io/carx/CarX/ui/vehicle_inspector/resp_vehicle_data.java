/*
 * Gson fills status, message and data by their keys, and only getters are offered. A reply without
 * data leaves getData null before any DataVehicledata is read.
 */
package io.carx.CarX.ui.vehicle_inspector;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of newmap2: status, message and data (token and the live OBD data under "output").
 */
public class resp_vehicle_data {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataVehicledata data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataVehicledata getData() {
        return data;
    }
}
