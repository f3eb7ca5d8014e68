/*
 * Gson wrapper for a GPS statistics reply: a token string and an output list of GPSStatModel
 * entries, each mapped from the matching JSON key. The list is null when the key is absent.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class GPSStatResData {

    @SerializedName("token")
    private String token;

    @SerializedName("output")
    private ArrayList<GPSStatModel> output;


    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<GPSStatModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<GPSStatModel> getOutput() {
        return output;
    }
}
