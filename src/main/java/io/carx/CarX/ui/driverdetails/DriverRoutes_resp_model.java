/*
 * Reply envelope of status and message strings plus a DriverRouteResData data object, each null
 * when its key is missing, so check status and data before drawing a route.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of routes2: status, message and data (token and the route points under "output").
 */
public class DriverRoutes_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DriverRouteResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DriverRouteResData getData() {
        return data;
    }
}
