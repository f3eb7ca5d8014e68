/*
 * Gson fills the three fields by their keys, and the class exposes getters only. An absent key
 * yields null, including the StatsResData under data.
 */
package io.carx.CarX.ui.statics;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of stats2 and autostatsone2: status ("success", or message "Unauthorized token"), message and
 * data (token and the day statistics under "output").
 */
public class stats_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private StatsResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public StatsResData getData() {
        return data;
    }
}
