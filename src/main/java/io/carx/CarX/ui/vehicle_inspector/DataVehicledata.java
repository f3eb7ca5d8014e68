/*
 * Gson response envelope for vehicle data: a token string plus a single vehicle_data object under
 * the JSON key "output".
 */
package io.carx.CarX.ui.vehicle_inspector;

import com.google.gson.annotations.SerializedName;

class DataVehicledata {

    @SerializedName("token")
    private String token;

    @SerializedName("output")
    private vehicle_data output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(vehicle_data output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public vehicle_data getOutput() {
        return output;
    }
}
