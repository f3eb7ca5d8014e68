/*
 * Reply envelope of status and message strings plus an editprofileResData data object, filled by
 * Gson from their keys and left null when a key is missing.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of editProfile3: status, message and data (token and the update result).
 */
public class editprofile_resp_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private editprofileResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public editprofileResData getData() {
        return data;
    }
}
