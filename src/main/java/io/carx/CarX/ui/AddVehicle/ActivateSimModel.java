/*
 * Gson copies "status" and "message" into the private fields. Both are null when the reply omits
 * them.
 */
package io.carx.CarX.ui.AddVehicle;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/activateSim: status ("success") and message.
 */
public class ActivateSimModel {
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
