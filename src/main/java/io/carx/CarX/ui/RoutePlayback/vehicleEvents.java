package io.carx.CarX.ui.RoutePlayback;

import com.google.gson.annotations.SerializedName;

/**
 * Gson data holder for one vehicle event: start and end times and coordinates as doubles, plus an
 * event name, a marker id and the distance covered, each stored and returned exactly as received.
 */
class vehicleEvents {
    @SerializedName("starttime")
    private double starttime;
    @SerializedName("endtime")
    private double endtime;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("eventname")
    private String eventname;
    @SerializedName("markerId")
    private String markerId;
    /**
     * Distance is a String, so any parsing or unit formatting is left to the code that fills or
     * shows it.
     */
    @SerializedName("distanceCovered")
    private String distanceCovered;

    public String getDistanceCovered() {
        return distanceCovered;
    }

    public void setDistanceCovered(String distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    /**
     * The accessors are named StartTime and EndTime while the field and JSON key are starttime and
     * endtime; only the key matters to Gson.
     */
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
