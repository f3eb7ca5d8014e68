/*
 * Only status is mapped, and Gson skips every other key in the reply. A reply without status gives
 * null, which never equals "success".
 */
package io.carx.CarX.ui.shareTrips;

import com.google.gson.annotations.SerializedName;

/**
 * Status-only reply ("success" or not) of the trip sharing, parking, expense, last-login and
 * address paths.
 */
public class TripStatusModel {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
