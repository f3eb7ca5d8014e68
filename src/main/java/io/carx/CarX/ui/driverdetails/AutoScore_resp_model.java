/*
 * Reply envelope of status and message strings plus a ScoreResData data object, each filled by
 * Gson from its key.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of drivermetricsnew2: status ("success", or message "Unauthorized token"), message and data
 * (token and the trips scored in the range under "output").
 */
public class AutoScore_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ScoreResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the key is missing, so check status first and then data before reaching the trip
     * list.
     */
    public ScoreResData getData() {
        return data;
    }
}
