/*
 * Reply envelope of status and message strings plus a GPSStatResData data object; any field whose
 * key is missing stays null, so check before reading the statistics.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of driverautostats2: status, message and data (token and the day statistics under
 * "output").
 */
public class AutoStat_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private GPSStatResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GPSStatResData getData() {
        return data;
    }
}
