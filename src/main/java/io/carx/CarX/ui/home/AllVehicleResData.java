/*
 * Maps a Gson-parsed server reply: the JSON "output" array becomes a list of VehicleModel entries
 * and "token" a string, each reached through plain getters and setters.
 */
package io.carx.CarX.ui.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllVehicleResData {
    @SerializedName("output")
   private  ArrayList<VehicleModel> output;
    @SerializedName("token")
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<VehicleModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<VehicleModel> getOutput() {
        return output;
    }
}
