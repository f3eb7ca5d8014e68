/*
 * Gson wrapper for the alerts response. It holds the "token" string and the "output" array of
 * AlertModel entries, and either stays null when its key is missing from the JSON.
 */
package io.carx.CarX.ui.alerts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class AlertResData {

    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private ArrayList<AlertModel> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<AlertModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<AlertModel> getOutput() {
        return output;
    }


}
