/*
 * Only Gson writes these fields, matching each SerializedName key. The getters return them
 * unchanged, so a missing status, message or data reaches the caller as null.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of updatenotificationstate2: status ("success"), message ("Unauthorized token" when the
 * token is unknown) and data (token).
 */
public class notificationstate_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private NotificationstateResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public NotificationstateResData getData() {
        return data;
    }
}
