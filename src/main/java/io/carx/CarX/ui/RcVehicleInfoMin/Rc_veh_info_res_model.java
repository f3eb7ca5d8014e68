/*
 * Gson target for a nested reply: the top level carries status, message and data, and data in turn
 * wraps a code, its own message and an Rc_veh_output record.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of vehicleinfomin2 and api/sVehInfo: status ("success"), message and data, whose response
 * holds the RC details (data also carries the look-up's code and message, as VehicleRcInfoActivity
 * reads them from the same path).
 */
public class Rc_veh_info_res_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    /**
     * Static nested class, so Gson can build it without an instance of the outer class.
     */
    public static class Data {
        @SerializedName("code")
        private int code;
        @SerializedName("message")
        private String message;
        @SerializedName("response")
        private Rc_veh_output response;

        public Rc_veh_output getResponse() {
            return response;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no "data" key, so callers must check it before calling
     * getResponse().
     */
    public Data getData() {
        return data;
    }
}
