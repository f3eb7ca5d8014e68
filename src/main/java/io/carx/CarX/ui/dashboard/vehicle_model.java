/*
 * Read-only Gson target of three strings; the same annotations let Gson both read it from JSON and
 * write it back out under the same keys.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle with an OBD reader, as handed to the vehicle inspector in JSON: the label is
 * "name(vehicle)" and mobile is the id its live data is fetched by.
 */
public class vehicle_model {
    @SerializedName("name")
    private String name;
    @SerializedName("vehicle")
    private String vehicle;
    @SerializedName("mobile")
    private String mobile;

    public String getName() {
        return name;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getMobile() {
        return mobile;
    }
}
