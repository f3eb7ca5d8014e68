/*
 * Holds a parsed JSON reply that pairs a "token" string with an "output" list of ScoreModel
 * entries. Gson fills both fields by their serialized names, and the getters expose them.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScoreResData {
    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private ArrayList<ScoreModel> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<ScoreModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<ScoreModel> getOutput() {
        return output;
    }
}
