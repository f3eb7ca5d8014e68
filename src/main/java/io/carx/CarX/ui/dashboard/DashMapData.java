/*
 * Gson-mapped entry for one vehicle on the dashboard map, holding its type, car id, vehicle label,
 * licence expiry as an int and a "last_location" coordinate list. The latitude and longitude
 * getters read positions 0 and 1 of that list, not the separate lat and lon fields, so setLat and
 * setLon do not change what those getters return.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class DashMapData {

    @SerializedName("vtype")
    private String vtype;
    @SerializedName("carId")
    private String carId;
    @SerializedName("vehicle")
    private String vehicle;
    @SerializedName("last_location")
    private List<Double> lastlocation = new ArrayList<Double>();

    @SerializedName("lon")
    private Double lon;

    @SerializedName("lic_exp")
    private int lic_exp;
    @SerializedName("lat")
    private Double lat;

    public String getCarId() {
        return carId;
    }

    public int getLic_exp() {
        return lic_exp;
    }

    public void setLic_exp(int lic_exp) {
        this.lic_exp = lic_exp;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getVtype() {
        return vtype;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public List<Double> getLastlocation() {
        return lastlocation;
    }

    public void setLastlocation(List<Double> lastlocation) {
        this.lastlocation = lastlocation;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * Throws IndexOutOfBoundsException when last_location has fewer than two entries; for [12.9,
     * 77.6] this returns 77.6 and getLat returns 12.9.
     */
    public Double getLon() {
        return this.lastlocation.get(1);
    }

    public Double getLat() {
        return this.lastlocation.get(0);
    }

}
