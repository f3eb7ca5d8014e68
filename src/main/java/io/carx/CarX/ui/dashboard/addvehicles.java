/*
 * Two-string Gson reply of status and message, each null when its key is absent; callers branch by
 * comparing the status text.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/saveVehInfo: status ("success", or "warning" when the vehicle is already saved) and
 * message.
 */
public class addvehicles {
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
