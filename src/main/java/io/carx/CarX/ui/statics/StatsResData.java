/*
 * Package-private wrapper that Gson fills from a response with a "token" string and an "output"
 * array, where each element of the array becomes one StatsModel. Code in the same package reads
 * the list through getOutput().
 */
package io.carx.CarX.ui.statics;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class StatsResData {

    @SerializedName("token")
    private String token;
    /**
     * Null when the response has no "output" key. It is an empty list when the key holds an empty
     * array.
     */
    @SerializedName("output")
    private ArrayList<StatsModel> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<StatsModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<StatsModel> getOutput() {
        return output;
    }
}
