/*
 * Gson wrapper for a license response: a token string plus the "output" array of LicenseModel
 * entries; getOutput returns null when that key is absent.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LicenseResData {

    @SerializedName("token")
    private String token;

    @SerializedName("output")
    private ArrayList<LicenseModel> output;




    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<LicenseModel> output) {
        this.output = output;
    }



    public String getToken() {
        return token;
    }

    public ArrayList<LicenseModel> getOutput() {
        return output;
    }


}
