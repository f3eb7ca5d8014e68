/*
 * Gson response envelope for a trip route request: a token string plus the list of tripRouteModel
 * items under the JSON key "output".
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class tripRouteResData {

    @SerializedName("token")
    private String token;

    /**
     * Stays null if the JSON has no "output" key, because Gson only sets the fields it finds.
     */
    @SerializedName("output")
    private ArrayList<tripRouteModel> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<tripRouteModel> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<tripRouteModel> getOutput() {
        return output;
    }

}
