/*
 * parking is a primitive int, so a reply without that key reads as 0, the same as the lock being
 * off, while status stays null.
 */
package io.carx.CarX.ui.parkinglock;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of app/parkinginfo2: status ("success") and the parking lock state (1 on, 0 off).
 */
public class ParkingLocModel {
    @SerializedName("status")
    private String status;
    @SerializedName("parking")
    private int parking;

    public String getStatus() {
        return status;
    }

    public int getParking() {
        return parking;
    }
}
