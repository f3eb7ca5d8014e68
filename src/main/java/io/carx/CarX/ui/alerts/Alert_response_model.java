/*
 * Reply envelope of status and message strings plus an AlertResData data object, each left null by
 * Gson when its key is missing.
 */
package io.carx.CarX.ui.alerts;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getnewalerts2: status ("success", or message "Unauthorized token"), message and data
 * (token and the geofence alerts under "output").
 */
public class Alert_response_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private AlertResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no "data" key; check it before reaching into the alerts.
     */
    public AlertResData getData() {
        return data;
    }
}
