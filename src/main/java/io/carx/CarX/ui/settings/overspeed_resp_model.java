/*
 * Gson fills the three fields by their keys, and the class offers getters only. Missing keys stay
 * null, so getData must be checked before reading OverspeedResData.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getoverspeedvehicles2: status ("success"), message and data (token and the vehicles with
 * their speed limits under "output").
 */
public class overspeed_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private OverspeedResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public OverspeedResData getData() {
        return data;
    }
}
