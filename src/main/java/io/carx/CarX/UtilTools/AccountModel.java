/*
 * Gson fills status and message from the reply's keys of the same names. Keys the reply lacks
 * leave them null.
 */
package io.carx.CarX.UtilTools;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of app/accountType: status and message.
 */
public class AccountModel {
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
