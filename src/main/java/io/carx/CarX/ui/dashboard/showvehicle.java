/*
 * Same two-string shape as the other status replies; Gson fills status and message from their keys
 * and leaves them null when absent.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/retrivevehdata and api/removevehicle: status and message. Any reply counts as done.
 */
public class showvehicle {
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
