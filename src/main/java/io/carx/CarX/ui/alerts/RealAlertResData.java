/*
 * Gson response wrapper pairing a token string with an output list of RealAlertModel; either field
 * stays null when its key is missing from the JSON.
 */
package io.carx.CarX.ui.alerts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class RealAlertResData {

    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private ArrayList<RealAlertModel> output;


    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<RealAlertModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<RealAlertModel> getOutput() {
        return output;
    }


}
