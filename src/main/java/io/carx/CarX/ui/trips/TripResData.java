/*
 * Package-private Gson wrapper for a trip list response: a "token" string plus the "output" array
 * of TripModel entries.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class TripResData{
    @SerializedName("token")
    private String token;

    @SerializedName("output")
    private ArrayList<TripModel> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<TripModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<TripModel> getOutput() {
        return output;
    }
}
