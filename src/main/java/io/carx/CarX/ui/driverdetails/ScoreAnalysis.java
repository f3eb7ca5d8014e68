/*
 * Gson model for a journey summary: total fuel used and distance travelled as floats, and journey
 * time as an int. Each is mapped from its JSON key and read or set through plain accessors. A key
 * missing from the JSON leaves its field at zero.
 */
package io.carx.CarX.ui.driverdetails;

import com.google.gson.annotations.SerializedName;

public class ScoreAnalysis {
    @SerializedName("total_fuel_used")
    private float total_fuel_used;
    @SerializedName("distance_travelled")
    private float distance_travelled;
    @SerializedName("journey_time")
    private int journey_time;


    public void setTotal_fuel_used(float total_fuel_used) {
        this.total_fuel_used = total_fuel_used;
    }

    public void setDistance_travelled(float distance_travelled) {
        this.distance_travelled = distance_travelled;
    }

    public void setJourney_time(int journey_time) {
        this.journey_time = journey_time;
    }

    public float getTotal_fuel_used() {
        return total_fuel_used;
    }

    public float getDistance_travelled() {
        return distance_travelled;
    }

    public int getJourney_time() {
        return journey_time;
    }
}
