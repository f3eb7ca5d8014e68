/*
 * Reply envelope shaped like Alert_response_model but carrying RealAlertResData as its data;
 * status, message and data are each null when their keys are missing.
 */
package io.carx.CarX.ui.alerts;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of newalerts2 and getparkalerts2: status, message and data (token and the alerts under
 * "output").
 */
public class RealAlert_response_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private RealAlertResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public RealAlertResData getData() {
        return data;
    }
}
