/*
 * Gson target for one vehicle's overspeed alert settings: vehicle type, vehicle label, car id,
 * name, an alert flag and a speed limit, all held as strings.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

public class overspeed_model {

    @SerializedName("vtype")
    private String vtype;

    @SerializedName("vehicle")
    private String vehicle;

    @SerializedName("carId")
    private String carId;

    @SerializedName("name")
    private String name;

    /**
     * speedNotif and speedLimit have getters but no setters, so only Gson or code inside this
     * class fills them.
     */
    @SerializedName("speedNotif")
    private String speedNotif;

    @SerializedName("speedLimit")
    private String speedLimit;

    public void setName(String name) {
        this.name = name;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getName() {
        return name;
    }

    public String getCarId() {
        return carId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getVtype() {
        return vtype;
    }

    public String getSpeedLimit() {
        return speedLimit;
    }

    public String getSpeedNotif() {
        return speedNotif;
    }
}
