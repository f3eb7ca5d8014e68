/*
 * Holds one geofence zone as Gson decodes it from the zone-list reply, plus a local isExpanded
 * flag for its list row. The JSON key "pause" fills status; geozone_Adapter treats the zone as
 * paused when status equals "inactive" in any case. "_id" fills the id that is sent with zone
 * actions.
 */
package io.carx.CarX.ui.geofence;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class zone_model {

    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String zonename;
    @SerializedName("days")
    private List<String>days;
    @SerializedName("pause")
    private String status;
    @SerializedName("geoType")
    private String geofence_type;
    @SerializedName("location")
    private location_array location;
    @SerializedName("distance")
    private String distance;
    @SerializedName("alertType")
    private String alert_type;
    @SerializedName("vehicles")
    private List<String>vehicles;
    /**
     * This field has no annotation, so Gson would fill it only from a key named "isExpanded".
     * Without such a key it keeps false, because Gson builds objects through the no-argument
     * constructor.
     */
    private boolean isExpanded=false;

    public zone_model(){

    }

    public void setID(String id) {this.id = id;}

    public void setName(String zonename) {this.zonename = zonename;}

    public void setDays(List<String>days) {this.days = days;}

    public void setgeotype(String geotype) {this.geofence_type = geotype;}

    public void setLocation(location_array location) {this.location = location;}
 public void setDistance(String distance) {this.distance = distance;}

 public void setAlert_type(String alert) {this.alert_type = alert;}

 public void setVehicles(List<String> vehicles) {this.vehicles = vehicles;}

 public void setStatus(String status) {this.status = status;}

 public void setisExpanded(boolean isExpanded) {this.isExpanded = isExpanded;}

 public String getID() {return id;}

 public String getName() { return zonename;}

 public List<String> getDays() {return days;}

 public String getGeotype() {return geofence_type;}

 public location_array getLocation() {return location;}

 public String getDistance() {return distance;}

 public String getalert_type() {return alert_type;}

 public List<String> getVehicles() {return vehicles;}

 public String getStatus() {return status;}

 public boolean getisExpanded() {return isExpanded;}

}
