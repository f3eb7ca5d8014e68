/*
 * Holds one vehicle's immobilizer record as Gson maps it from JSON. The @SerializedName keys
 * ("name", "carId", "vehicle", "immobilize", "isRelay") differ from the field and accessor names,
 * and the adapter reads the record through the getters and updates its status through setStatus.
 */
package io.carx.CarX.ui.immobilizer;

import com.google.gson.annotations.SerializedName;

public class ImmOutputModel {
    @SerializedName("name")
    private String vehiclename;
    @SerializedName("carId")
    private int carId;
    @SerializedName("vehicle")
    private String vehicleno;
    /**
     * Text status read by the adapter, where the exact value "Inactive" shows OFF.
     */
    @SerializedName("immobilize")
    private String status;
    /**
     * Whether the vehicle has a relay fitted. The adapter shows the toggle when true and the
     * purchase button when false.
     */
    @SerializedName("isRelay")
    private boolean relay_status;

    public void setName(String vehiclename) {
        this.vehiclename = vehiclename;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setVehicle(String vehicle) {
        this.vehicleno = vehicle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRelayStatus(boolean relay_status) {
        this.relay_status = relay_status;
    }

    public String getName() {
        return vehiclename;
    }

    public int getCarId() {
        return carId;
    }

    public String getVehicle() {
        return vehicleno;
    }

    public String getStatus() {
        return status;
    }

    public boolean getRelayStatus() {
        return relay_status;
    }
}
