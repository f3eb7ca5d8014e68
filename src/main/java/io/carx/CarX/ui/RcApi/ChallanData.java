/*
 * Gson fills the single private field from the JSON key "response" and leaves it null when that
 * key is absent.
 */
package io.carx.CarX.ui.RcApi;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of challaninfo2 and api/rcVerificationInfo as rc_data_res_model reads it: the challan
 * summary under "response".
 */
public class ChallanData {
    @SerializedName("response")
    private Challan_final_data response;
}
