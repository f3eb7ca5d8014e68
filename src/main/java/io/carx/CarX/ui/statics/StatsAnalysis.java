/*
 * Holds one record's analysis as Gson fills it from JSON: distance travelled, journey time and
 * fuel used as strings, and the score as a float. AutoStatCall parses the distance and journey
 * time as doubles whenever analysis is present, so those strings must hold numbers.
 */
package io.carx.CarX.ui.statics;

import com.google.gson.annotations.SerializedName;

class StatsAnalysis{
    @SerializedName("distance_travelled")
    private String distance;

    @SerializedName("total_fuel_used")
    private String fuelused;

    /**
     * AutoStatCall truncates this to an int before adding it to the score sum for the average.
     */
    @SerializedName("carx_score")
    private float score;

    @SerializedName("journey_time")
    private String jtime;

    public void setDistance(String distance){
        this.distance = distance;
    }
    public void setScore(float score){
        this.score = score;
    }

    public void setFuelUsed(String fuelused){
        this.fuelused = fuelused;
    }
    public void setJtime(String jtime){
        this.jtime = jtime;
    }
    public String getDistance(){
        return distance;
    }
    public float getScore(){
        return score;
    }
    public String getFuelUsed(){
        return fuelused;
    }
    public String getJtime(){
        return jtime;
    }

}
