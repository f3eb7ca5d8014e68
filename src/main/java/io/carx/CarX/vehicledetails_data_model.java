/*
 * Gson fills both fields from the reply. output stays null when its key is missing, so callers
 * must check it before iterating.
 */
package io.carx.CarX;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "data" of vehicleDetails2: a fresh session token and the account's vehicles under "output".
 */
public class vehicledetails_data_model {
    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private ArrayList<vehicledetails_output_model> output;

    public String getToken() {
        return token;
    }

    public ArrayList<vehicledetails_output_model> getOutput() {
        return output;
    }
}
