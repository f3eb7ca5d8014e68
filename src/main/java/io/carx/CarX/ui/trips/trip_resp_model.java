/*
 * Gson sets status, message and data from their SerializedName keys, and the getters only return
 * them. Missing keys give null, including the TripResData under data.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the trips path: status ("success", or message "Unauthorized token"), message and data
 * (token and the trips under "output").
 */
public class trip_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private TripResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public TripResData getData() {
        return data;
    }
}
