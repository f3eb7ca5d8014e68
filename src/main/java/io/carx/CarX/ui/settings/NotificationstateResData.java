/*
 * Gson wrapper pairing a token string with one NOtificationModel under the "output" key; both
 * classes are package-private, so only this package's code can use them.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

class NotificationstateResData {

    @SerializedName("token")
    private  String token;

    @SerializedName("output")
    private NOtificationModel output;

    public void setToken(String token) {
        this.token = token;
    }
    public void setOutput(NOtificationModel output) {
        this.output = output;
    }
    public String getToken() {
        return token;
    }
    public NOtificationModel getOutput() {
        return output;
    }
}
