/*
 * Gson model for one playback sample: a map position, a time value and a speed. Each has a plain
 * getter and setter and is bound to the JSON key "latlng", "time" or "speed".
 */
package io.carx.CarX.ui.RoutePlayback;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

class lat_lon_time {

    @SerializedName("latlng")
    private LatLng latlng;

    @SerializedName("time")
    private long time;

    @SerializedName("speed")
    private float speed;

    public void setLatLng(LatLng latlng) {
        this.latlng = latlng;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }


    public LatLng getLatLng() {
        return latlng;
    }

    public long getTime() {
        return time;
    }

    public float getSpeed() {
        return speed;
    }

}
