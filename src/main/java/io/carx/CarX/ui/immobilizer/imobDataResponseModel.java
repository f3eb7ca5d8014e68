/*
 * Gson fills status, message and data from the keys named in SerializedName, with no setters and
 * no checks. A missing key reads as null, so check getData before going into ImobResData.
 */
package io.carx.CarX.ui.immobilizer;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of immob_data_vehicles2: status ("success", or message "Unauthorized token"), message and
 * data (token and the vehicles with a relay under "output").
 */
public class imobDataResponseModel {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ImobResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ImobResData getData() {
        return data;
    }
}
