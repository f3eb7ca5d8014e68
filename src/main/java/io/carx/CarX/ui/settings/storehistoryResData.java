/*
 * Package-private Gson target for the store history response: a token plus a list of model_history
 * entries under "output". The list stays null, not empty, when that key is missing.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class storehistoryResData {

    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private ArrayList<model_history> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<model_history> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<model_history> getOutput() {
        return output;
    }
}
