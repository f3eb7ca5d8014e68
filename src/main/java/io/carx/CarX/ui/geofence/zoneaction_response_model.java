/*
 * Gson fills the two private fields from their SerializedName keys. Neither has a setter, and a
 * key missing from the reply leaves its getter returning null.
 */
package io.carx.CarX.ui.geofence;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of zoneaction2 (pause, resume or delete a zone): status ("success") and message.
 */
public class zoneaction_response_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
