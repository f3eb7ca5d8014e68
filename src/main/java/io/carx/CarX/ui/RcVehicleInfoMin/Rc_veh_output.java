/*
 * Serializable Gson target holding one vehicle's registration record as nineteen String fields,
 * each filled from the JSON key named in its annotation and returned unchanged by its getter.
 * Because it is Serializable, a whole instance can be put into an Intent or Bundle and handed from
 * one screen to another. No field is validated or converted, so every parse, date handling or
 * number conversion is left to the caller.
 */
package io.carx.CarX.ui.RcVehicleInfoMin;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * RC details of one vehicle, as found by the RC look-up under data.response. isValid is "Yes" or
 * "No"; the other values are text as sent ("null" or "" when unknown).
 */
public class Rc_veh_output implements Serializable {
    /**
     * Text rather than boolean, so callers compare strings; a missing key leaves Java null, which
     * equals neither expected value.
     */
    @SerializedName("isValid")
    private String isValid;
    @SerializedName("license_plate")
    private String license_plate;
    @SerializedName("owner_name")
    private String owner_name;
    @SerializedName("insurance_company")
    private String insurance_company;
    @SerializedName("brand_name")
    private String brand_name;
    @SerializedName("brand_model")
    private String brand_model;
    @SerializedName("model")
    private String model;
    /**
     * The JSON key "class" is a Java keyword, so the field takes another name and the annotation
     * maps the key onto it.
     */
    @SerializedName("class")
    private String vehClass;
    @SerializedName("registration_date")
    private String registration_date;
    /**
     * Age arrives as text; any arithmetic needs parsing and must handle the empty or "null" text
     * forms first.
     */
    @SerializedName("vehicle_age")
    private String vehicle_age;
    @SerializedName("insurance_expiry")
    private String insurance_expiry;
    @SerializedName("chassis_number")
    private String chassis_number;
    @SerializedName("engine_number")
    private String engine_number;
    @SerializedName("fuel_type")
    private String fuel_type;
    /**
     * Also text rather than a number, so no range is enforced on it here.
     */
    @SerializedName("seating_capacity")
    private String seating_capacity;
    @SerializedName("fitness_upto")
    private String fitness_upto;
    @SerializedName("rto_code")
    private String rto_code;
    @SerializedName("rto")
    private String rto;
    @SerializedName("state")
    private String state;

    /**
     * Each getter returns the stored reference, so a key absent from the JSON comes back as Java
     * null, which is distinct from the four-letter text "null".
     */
    public String getIsValid() {
        return isValid;
    }

    public String getLicense_plate() {
        return license_plate;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getInsurance_company() {
        return insurance_company;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_model() {
        return brand_model;
    }

    public String getModel() {
        return model;
    }

    public String getVehClass() {
        return vehClass;
    }

    public String getRegistration_date() {
        return registration_date;
    }

    public String getVehicle_age() {
        return vehicle_age;
    }

    public String getInsurance_expiry() {
        return insurance_expiry;
    }

    public String getChassis_number() {
        return chassis_number;
    }

    public String getEngine_number() {
        return engine_number;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public String getSeating_capacity() {
        return seating_capacity;
    }

    public String getFitness_upto() {
        return fitness_upto;
    }

    public String getRto_code() {
        return rto_code;
    }

    public String getRto() {
        return rto;
    }

    public String getState() {
        return state;
    }
}
