/*
 * Gson fills the outer fields and the nested Data from their keys. getData returns null when the
 * reply lacks data, and getOutput returns null when it lacks output, so both levels need a check
 * before the zones are used.
 */
package io.carx.CarX.ui.geofence;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply of zonelist2: status ("success"), message and data (token and the zones under "output").
 */
public class zonelist_responsemodel {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    /**
     * Static nested, so Gson can create it without an outer zonelist_responsemodel instance.
     */
    public static class Data {
        @SerializedName("token")
        private String token;
        @SerializedName("output")
        private ArrayList<zone_model> output;

        public ArrayList<zone_model> getOutput() {
            return output;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
