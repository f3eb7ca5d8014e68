/*
 * Reply envelope of status and message strings with a DashMapResp data object; Gson leaves a
 * missing key's field null, so check status and data before use.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getallvehiclelocation2: status, message and data (token and the vehicles' positions).
 */
public class Dash_map_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DashMapResp data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DashMapResp getData() {
        return data;
    }
}
