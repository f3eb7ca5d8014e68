/*
 * Gson target for a settings response: a token string plus one SettingsModel read from the
 * "output" key. Either field stays null when its key is absent.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

public class SettingsResData {

    @SerializedName("token")
    private String token;
    @SerializedName("output")
    private SettingsModel output;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOutput(SettingsModel output) {
        this.output = output;
    }

    public String getToken() {
        return token;
    }

    public SettingsModel getOutput() {
        return output;
    }

}
