/*
 * Read-only: Gson sets the private fields through their SerializedName keys, and the getters hand
 * them out unchanged. Any key the reply lacks comes back null, and the inner layout belongs to
 * AllVehicleResData.
 */
package io.carx.CarX.ui.home;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of all1: status ("success", or an error with message "Unauthorized token"), message and data
 * (token and the vehicles with their live state).
 */
public class allvehicle_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private AllVehicleResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public AllVehicleResData getData() {
        return data;
    }
}
