/*
 * Gson fills status and message and maps the nested "data" object onto qrstatusResData. A reply
 * without data leaves getData returning null.
 */
package io.carx.CarX.ui.AddVehicle;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of api/getQrcodeState2: status ("success", or "UID Not Available"), message and data (the
 * code's status, remark, plan, carId and acctype).
 */
public class getqrstatus_response_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private qrstatusResData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public qrstatusResData getData() {
        return data;
    }
}
