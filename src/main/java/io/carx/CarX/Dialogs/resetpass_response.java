/*
 * Gson fills the two private fields from the reply's "status" and "message" keys. A key the reply
 * lacks stays null.
 */
package io.carx.CarX.Dialogs;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of app/resetpassword: status ("success" when the mail was sent) and message.
 */
public class resetpass_response {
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
