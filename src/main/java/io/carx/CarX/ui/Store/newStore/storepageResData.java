/*
 * Gson wrapper for the store page response. It holds the "token" string and the "output" array,
 * each element mapped to storepage_output_model. Either field stays null when its key is absent.
 */
package io.carx.CarX.ui.Store.newStore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class storepageResData {

    @SerializedName("token")
    private String token;

    @SerializedName("output")
    private ArrayList<storepage_output_model> output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(ArrayList<storepage_output_model> output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public ArrayList<storepage_output_model> getOutput() {
        return output;
    }


}
