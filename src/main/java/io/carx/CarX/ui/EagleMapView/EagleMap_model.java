/*
 * Holds one vehicle's last reported state for the map list. The SerializedName annotations give
 * the JSON keys for Gson; for example, "last_known_time" fills the date field. The adapter treats
 * ignition and movement as flags: ignition is "on" for any non-zero value, and a status text
 * appears only when both are 1.
 */
package io.carx.CarX.ui.EagleMapView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class EagleMap_model {

    @SerializedName("name")
    private String name;

    @SerializedName("carId")
    private int carId;

    @SerializedName("vehicle")
    private String vehicle;

    /**
     * The timestamp is kept as the raw string under this field name and is read back through
     * date(), not a get-prefixed getter.
     */
    @SerializedName("last_known_time")
    private String date;

    @SerializedName("vtype")
    private String vtype;

    /**
     * Whole-number speed. The adapter shows it as-is and treats 0 as idle when ignition and
     * movement are both 1.
     */
    @SerializedName("speed")
    private int speed;

    @SerializedName("ignition")
    private int ignition;

    @SerializedName("movement")
    private int movement;


    /**
     * The adapter reads this without a null check, so every listed vehicle needs a location.
     */
    @SerializedName("location")
    private LatLng location;

    public void setName(String name) {
        this.name = name;
    }
    public void setCarId(int carId) {
        this.carId = carId;
    }
    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public void setVtype(String vtype) {
        this.vtype = vtype;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public void setIgnition(int ignition) {
        this.ignition = ignition;
    }
    public void setMovement(int movement) {
        this.movement = movement;
    }
    public void setLocation(LatLng location) {
        this.location = location;
    }


    public String getName() {
        return name;
    }
    public int getCarId() {
        return carId;
    }
    public String getVehicle() {
        return vehicle;
    }
    public LatLng getLocation() {
        return location;
    }
    public String date() { return date;
    }
    public String getVtype() { return vtype; }
    public int getIgnition() { return ignition; }
    public int getMovement() { return movement; }
    public int getSpeed() { return speed; }

}
