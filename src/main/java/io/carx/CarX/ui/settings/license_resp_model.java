/*
 * Gson sets status, message and data by their SerializedName keys, and the getters only return
 * them. A key absent from the reply gives null, including the whole LicenseResData.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of updatelicense4: status ("success", or message "Unauthorized token"), message and data
 * (token and the licences under "output").
 */
public class license_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private LicenseResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public LicenseResData getData() {
        return data;
    }
}
