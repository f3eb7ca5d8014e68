/*
 * Holds one vehicle. The adapter matches carId against schedule vehicle ids and labels the chip as
 * the name followed by the vehicle in parentheses.
 */
package io.carx.CarX.ui.ParkingScheduler;

import com.google.gson.annotations.SerializedName;

public class vehicle_model {
    @SerializedName("name")
    private String name;
    @SerializedName("carId")
    private String carid;
    @SerializedName("vehicle")
    private String vehicle;

    public void setName(String name) {
        this.name = name;
    }

    public void setCarId(String carid) {
        this.carid = carid;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getName() {
        return name;
    }

    public String getCarId() {
        return carid;
    }

    public String getVehicle() {
        return vehicle;
    }
}
