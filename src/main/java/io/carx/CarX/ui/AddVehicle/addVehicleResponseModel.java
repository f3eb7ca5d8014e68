/*
 * Gson fills status and message and builds data as an addVehResData from the nested object.
 * getData returns null when the reply has no "data".
 */
package io.carx.CarX.ui.AddVehicle;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/addvehicleusingcode: status ("success"), message and data (carid, plan in months,
 * accountType).
 */
public class addVehicleResponseModel {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private addVehResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public addVehResData getData() {
        return data;
    }
}
