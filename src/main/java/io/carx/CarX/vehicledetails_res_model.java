/*
 * Gson fills the three fields from the JSON keys named in their SerializedName annotations; there
 * are only getters, so a key absent from a reply leaves its field null.
 */
package io.carx.CarX;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of vehicleDetails2: status ("success" or an error text such as "Unauthorized token"),
 * message, and the data holding the token and the vehicle list.
 */
public class vehicledetails_res_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private vehicledetails_data_model data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public vehicledetails_data_model getData() {
        return data;
    }
}
