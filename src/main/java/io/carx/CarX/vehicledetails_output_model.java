/*
 * Gson fills the fields from their keys, and the saved list is read back from the preference with
 * Gson, as NewRouteFragment does. So the SerializedName strings are also the stored format, and
 * renaming one makes saved lists lose that field. name, mileage, licExp, amc_exp, device_warranty,
 * gps_certificate and selected can only be read, while the rest have setters too.
 */
package io.carx.CarX;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one of the account's vehicles, as sent in vehicleDetails2's "output", in the
 * UsersData list of the db_checkAndvehicleDetails reply and in gpscertificateDevice's "data", and as kept in the
 * "myvehicles" preference. licExp, amc_exp and device_warranty are epoch seconds as text; status,
 * sub_status and amc_status are rewritten by the app after reading.
 */
public class vehicledetails_output_model {
    /**
     * An int, so a missing key gives 0. NewRouteFragment turns it into text with String.valueOf
     * for its request.
     */
    @SerializedName("carId")
    private int carId;
    @SerializedName("vehicle")
    private String vehicle;
    /**
     * May be null or empty, and NewRouteFragment then labels the vehicle by its vehicle value
     * alone.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("vtype")
    private String vtype;
    @SerializedName("mileage")
    private String mileage;
    /**
     * NewRouteFragment leaves out vehicles whose status is exactly "suspended"; a null status
     * keeps them.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("sub_status")
    private String sub_status;
    /**
     * Likewise, the exact value "expired" hides a vehicle from the route screen.
     */
    @SerializedName("amc_status")
    private String amc_status;
    @SerializedName("licExp")
    private String licExp;
    @SerializedName("amc_exp")
    private String amc_exp;
    @SerializedName("concern")
    private String concern;
    @SerializedName("device_warranty")
    private String device_warranty;
    @SerializedName("gps_certificate")
    private String gps_certificate;
    /**
     * A primitive, so a key absent from the JSON leaves it false.
     */
    @SerializedName("selected")
    private boolean selected;

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getName() {
        return name;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getMileage() {
        return mileage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSub_status() {
        return sub_status;
    }

    public void setSub_status(String sub_status) {
        this.sub_status = sub_status;
    }

    public String getAmc_status() {
        return amc_status;
    }

    public void setAmc_status(String amc_status) {
        this.amc_status = amc_status;
    }

    public String getLicExp() {
        return licExp;
    }

    public String getAmc_exp() {
        return amc_exp;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public String getDevice_warranty() {
        return device_warranty;
    }

    public String getGps_certificate() {
        return gps_certificate;
    }

    public boolean isSelected() {
        return selected;
    }
}
