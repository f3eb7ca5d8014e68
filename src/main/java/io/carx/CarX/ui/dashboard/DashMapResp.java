/*
 * Gson envelope for the dashboard map response, pairing the DashMapData list under "output" with a
 * "token" string; either field stays null when the JSON leaves it out.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class DashMapResp {

    @SerializedName("output")
    private ArrayList<DashMapData> output;

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ArrayList<DashMapData> getOutput() {
        return output;
    }

    public void setOutput(ArrayList<DashMapData> output) {
        this.output = output;
    }
}
