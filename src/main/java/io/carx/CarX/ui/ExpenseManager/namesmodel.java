/*
 * Immutable holder for a vehicle, a name and a car id, set once through the constructor and read
 * through getters.
 */
package io.carx.CarX.ui.ExpenseManager;

import com.google.gson.annotations.SerializedName;

public class namesmodel {
    public namesmodel(String vehicle, String name, String carId){
        this.vehicle = vehicle;
        this.name = name;
        this.carId = carId;
    }
    public String getVehicle() {
        return vehicle;
    }

    public String getName() {
        return name;
    }

    public String getCarId() {return carId;}

    /**
     * Gson maps the JSON keys vehicle, name and carId onto these private fields.
     */
    @SerializedName("vehicle")
    private String vehicle;
    @SerializedName("name")
    private String name;
    @SerializedName("carId")
    private String carId;
}
