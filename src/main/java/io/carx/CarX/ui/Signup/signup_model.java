/*
 * Two-field Gson reply; status and message are plain strings, null when absent, and callers decide
 * success by comparing the status text.
 */
package io.carx.CarX.ui.Signup;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of app/register: status ("success" or not) and message (shown when it failed).
 */
public class signup_model {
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
