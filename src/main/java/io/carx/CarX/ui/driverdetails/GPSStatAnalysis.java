/*
 * Holds one distance value that Gson fills from the JSON key distance_travelled, read and written
 * through a plain getter and setter.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

class GPSStatAnalysis {
    @SerializedName("distance_travelled")
    private float distance;

    public void setDistance(float distance){
        this.distance = distance;
    }
    public float getDistance(){
        return distance;
    }
}
