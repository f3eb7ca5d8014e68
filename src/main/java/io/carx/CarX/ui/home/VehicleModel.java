/*
 * Gson data class for one vehicle entry: fields come from the JSON keys named by @SerializedName,
 * or from setters when an entry is built by hand. VehNewCusAdap reads carId, vehicle, vtype,
 * ignition, last_known_time and last_location, and may rewrite ignition. Coordinates come from the
 * last_location list, latitude first, because getLat and getLon index into it rather than
 * returning the lat and lon fields.
 */
package io.carx.CarX.ui.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// vehicle model
public class VehicleModel {
    @SerializedName("allactiveuser")
    private int allactiveuser;

    @SerializedName("allinactiveuser")
    private int allinactiveuser;

    @SerializedName("alluser")
    private int alluser;

    @SerializedName("carId")
    private String carId;

    /**
     * Starts as an empty list rather than null; index 0 is read as latitude and index 1 as
     * longitude.
     */
    @SerializedName("last_location")
    private List<Double> lastlocation=new ArrayList<>();

    @SerializedName("lat")
    private Double lat;

    /**
     * Unix time in seconds kept as a string; its getter is named date(), and the adapter parses it
     * with Integer.parseInt.
     */
    @SerializedName("last_known_time")
    private String date;

    /**
     * The adapter shows 1 as on and 0 as off; any other value is shown as off and reset to 0.
     */
    @SerializedName("ignition")
    private int ignition;

    @SerializedName("lon")
    private Double lon;

    @SerializedName("mileage")
    private int mileage;

    @SerializedName("vehicle")
    private String vehicle;

    @SerializedName("vtype")
    private String vtype;

    @SerializedName("org")
    private String org;

    @SerializedName("status")
    private String status;

    @SerializedName("statechange")
    private String statechange;

    @SerializedName("share_trip")
    private int share_trip;

    @SerializedName("st_type")
    private String st_type;

    @SerializedName("name")
    private String name;

    public String getSt_type() {
        return st_type;
    }

    public void setSt_type(String st_type) {
        this.st_type = st_type;
    }

    private String orgphones;

    public int getShare_trip() {
        return share_trip;
    }

    public void setShare_trip(int share_trip) {
        this.share_trip = share_trip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgphones(StringBuilder orgphones) {
        this.orgphones = String.valueOf(orgphones);
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public void setlastlocation(List<Double> lastlocation) {
        this.lastlocation = lastlocation;
    }
    public void setLon(Double lon) {
        this.lon = lon;
    }
    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setIgnition(int ignition) {
        this.ignition = ignition;
    }
    public void setMileage(int mileage) {
        this.mileage = mileage;
    }
    public void setStatechange(String statechange) {
        this.statechange = statechange;
    }

    public String getName() {
        return this.name;
    }
    public String getOrg() {
        return this.org;
    }
    public String getCarId() {
        return this.carId;
    }
    public String getVehicle(){
        return this.vehicle;
    }
    public String date(){
        return this.date;
    }

    public String getStatus() {
        return this.status;
    }
    public String getStatechange() {
        return this.statechange;
    }
    public String getVtype() {
        return this.vtype;
    }
    /**
     * These read last_location, not the lat and lon fields, so setLat and setLon do not change
     * their results; a list shorter than two entries makes them throw IndexOutOfBoundsException.
     */
    public Double getLon(){return lastlocation.get(1);}
    public Double getLat(){return lastlocation.get(0);}
    public int getIgnition(){return  this.ignition;}
    public int getMileage(){return this.mileage;}
    public int getAlluser(){return this.alluser;}
    public void setAlluser(int alluser) {
        this.alluser = alluser;
    }
    public List<Double> getLastlocation(){return  this.lastlocation;}
    public void setAllactiveuser(int allactiveuser) {
        this.allactiveuser = allactiveuser;
    }
    public int getAllinactiveuser() {
        return this.allinactiveuser;
    }
    public void setAllinactiveuser(int allinactiveuser) {
        this.allinactiveuser = allinactiveuser;
    }
    private boolean expanded=false;

    public boolean isExpanded() {
        return expanded;
    }
}
