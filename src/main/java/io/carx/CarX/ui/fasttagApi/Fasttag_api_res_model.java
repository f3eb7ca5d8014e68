/*
 * Reply envelope whose data is an init_resp, so reading the details goes through getData() and
 * then getResponse(), and either step returns null when its key is absent.
 */
package io.carx.CarX.ui.fasttagApi;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of fastaginfo2 and api/saveFastagInfo: status, message and data (the look-up result).
 */
public class Fasttag_api_res_model {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private init_resp data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public init_resp getData() {
        return data;
    }
}
