/*
 * Gson writes status, message and data from their SerializedName keys, and the getters return them
 * unchanged. A reply without data leaves getData null, so check it before reaching
 * SettingsResData.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of updatesettings2: status ("success", or a message "Unauthorized token"), message, and the
 * data holding the new token and the account's SettingsModel.
 */
public class settings_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private SettingsResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SettingsResData getData() {
        return data;
    }
}
