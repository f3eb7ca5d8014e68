/*
 * Holds one vehicle's GPS certificate details as strings: status, vehicle, vehicle type, IMEI,
 * licence start and expiry, and device model. Gson maps status and device_model by their declared
 * names and the other fields by their Java field names.
 */
package io.carx.CarX.ui.Gpscertificate;

import com.google.gson.annotations.SerializedName;

public class Gpscetmodel {
    @SerializedName("status")
    private String status;
    private String vehicle;
    private String vtype;
    private String imei;
    /**
     * Licence dates are kept as plain text, and nothing here parses or checks their format.
     */
    private String lic_exp;
    private String lic_start;
    @SerializedName("device_model")
    private String device_model;
    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    /**
     * The constructor sets every field except status, which stays null until setStatus or Gson
     * fills it.
     */
    public Gpscetmodel(String vehicle,
                       String vtype,String imei,String lic_exp,String lic_start,String device_model) {
        this.vehicle = vehicle;
        this.vtype=vtype;
        this.imei=imei;
        this.lic_exp=lic_exp;
        this.lic_start=lic_start;
        this.device_model=device_model;

    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * The licence accessors use the field names as written, so they are named getlic_exp and
     * setlic_exp rather than getLicExp and setLicExp.
     */
    public String getlic_exp() {
        return lic_exp;
    }

    public void setlic_exp(String lic_exp) {
        this.lic_exp = lic_exp;
    }

    public String getlic_start() {
        return lic_start;
    }

    public void setlic_start(String lic_start) {
        this.lic_start = lic_start;
    }
}
