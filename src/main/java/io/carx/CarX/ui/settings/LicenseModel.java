/*
 * Gson model for one license record, mapping JSON keys to public fields: status and sub_status
 * strings, integer lic_exp, amc_exp, lic_start and lic_period, carId, vehicle, and startDate,
 * expireDate and licID stored as from, to and licenceid.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

public class LicenseModel {
    @SerializedName("status")
    public String status;
    @SerializedName("sub_status")
    public String sub_status;
    @SerializedName("lic_exp")
    public int lic_exp;
    @SerializedName("amc_exp")
    public int amc_exp;


    public String getSub_status() {
        return sub_status;
    }

    public void setSub_status(String sub_status) {
        this.sub_status = sub_status;
    }



    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    @SerializedName("carId")
    public int carId;

    public int getAmc_exp() {
        return amc_exp;
    }

    public int getLic_exp() {
        return lic_exp;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    @SerializedName("vehicle")
    public String vehicle;


    @SerializedName("startDate")
    public String from;
    @SerializedName("expireDate")
    public String to;
    @SerializedName("licID")
    public String licenceid;
    /**
     * With no annotation, Gson matches these to JSON keys named veh_count and val_period.
     */
    public String veh_count, val_period;
    @SerializedName("lic_start")
    public int lic_start;
    @SerializedName("lic_period")
    public int lic_period;

    public int getLic_start() {
        return lic_start;
    }

    public int getLic_period() {
        return lic_period;
    }

    /**
     * Sets licenceid, the field Gson fills from licID.
     */
    public void setId(String licID) {
        this.licenceid = licID;
    }

    /**
     * Returns the same value as getCarId.
     */
    public int carId() {
        return carId;
    }
}
