/*
 * Wraps a JSON reply that holds a "token" string and a nested "output" object. Gson maps the
 * object into editprofileModel by the serialized names, and getters expose both parts.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

class editprofileResData {
    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private editprofileModel output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(editprofileModel output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public editprofileModel getOutput() {
        return output;
    }
}
