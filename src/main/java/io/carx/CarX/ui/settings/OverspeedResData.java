/*
 * Holds a server reply that Gson fills from the "token" and "output" JSON keys, with output being
 * a list of overspeed_model rows.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class OverspeedResData {
    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private ArrayList<overspeed_model> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<overspeed_model> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<overspeed_model> getOutput() {
        return output;
    }
}
