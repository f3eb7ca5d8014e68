/*
 * Gson data holder for a route reply: a token string mapped from "token" and a list of
 * DriverRouteModel entries mapped from "output", filled by Gson or the setters and read back
 * through the getters.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DriverRouteResData {
    @SerializedName("token")
    private  String token;

    @SerializedName("output")
    private ArrayList<DriverRouteModel> output;


    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<DriverRouteModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }
    public ArrayList<DriverRouteModel> getOutput(){
        return output;
    }
}
