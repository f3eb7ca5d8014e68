/*
 * Single-field wrapper: Gson fills response from the "response" key and leaves it null when
 * absent, and getResponse returns it.
 */
package io.carx.CarX.ui.fasttagApi;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the FASTag look-up: the FASTag details under "response".
 */
public class init_resp {
    @SerializedName("response")
    private success_data response;

    public success_data getResponse() {
        return response;
    }
}
