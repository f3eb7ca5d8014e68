/*
 * Gson model for one trip event as it arrives in JSON. It holds a start and end time and a
 * latitude and longitude, all as doubles, plus the distance covered as a string and the event
 * name. The name is what tripEventsDialog compares with a snippet title. The marker id is what it
 * compares with a map marker's tag to find the marker to focus on.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

class vehicleEvents {

    /**
     * The JSON key is the all-lowercase "starttime", but the accessors are named getStartTime and
     * setStartTime; the same holds for "endtime".
     */
    @SerializedName("starttime")
    private double starttime;

    @SerializedName("distanceCovered")
    private String distanceCovered;

    @SerializedName("endtime")
    private double endtime;

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    @SerializedName("eventname")
    private String eventname;

    /**
     * Must equal the tag set on the matching map Marker, or tapping this event in the dialog
     * focuses no marker.
     */
    @SerializedName("markerId")
    private String markerId;

    public String getDistanceCovered() {return distanceCovered;}

    public void setDistanceCovered(String distanceCovered) {this.distanceCovered = distanceCovered;}

    public void setStartTime(double starttime) {
        this.starttime = starttime;
    }

    public void setEndTime(double endtime) {
        this.endtime = endtime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public double getStartTime() {
        return starttime;
    }

    public double getEndTime() {
        return endtime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getEventname() {
        return eventname;
    }

    public String getMarkerId() {
        return markerId;
    }
}
