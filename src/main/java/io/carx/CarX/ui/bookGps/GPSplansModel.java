/*
 * Gson target with a status string and an ArrayList of gpsModel filled from the "output" key.
 */
package io.carx.CarX.ui.bookGps;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply of app/gpsPlans: status ("success") and the GPS device plans under "output".
 */
public class GPSplansModel {
    @SerializedName("status")
    private String status;
    @SerializedName("output")
    private ArrayList<gpsModel> output;

    public String getStatus() {
        return status;
    }

    /**
     * Returns the list itself, so a caller's changes show in this object; it is null when "output"
     * is missing.
     */
    public ArrayList<gpsModel> getOutput() {
        return output;
    }
}
