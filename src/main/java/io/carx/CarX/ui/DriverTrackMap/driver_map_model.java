/*
 * Holds one stop: its coordinates plus start and end times. The list adapter multiplies the times
 * by 1000, so they are read as epoch seconds. The SerializedName annotations give the JSON keys
 * used when Gson maps the object.
 */
package io.carx.CarX.ui.DriverTrackMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class driver_map_model {

    @SerializedName("latlng")
    private LatLng latlng;

    @SerializedName("stime")
    private long stime;

    @SerializedName("etime")
    private long etime;

    public void setLatLng(LatLng latLng) {
        this.latlng = latLng;
    }

    public void setSTime(long stime) {
        this.stime = stime;
    }

    public void setETime(long etime) {
        this.etime = etime;
    }

    /**
     * The adapter reads latitude and longitude from this directly, so every listed stop needs a
     * non-null value.
     */
    public LatLng getLatLng() {
        return latlng;
    }

    public long getSTime() {
        return stime;
    }

    public long getETime() {
        return etime;
    }

}
