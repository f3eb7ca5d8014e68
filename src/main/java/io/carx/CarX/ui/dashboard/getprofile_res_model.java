/*
 * Minimal Gson reply holding only status and message strings, both null when missing; no profile
 * fields are read from it.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getProfile2: status and message.
 */
public class getprofile_res_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
