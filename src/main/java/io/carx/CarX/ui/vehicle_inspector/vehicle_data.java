/*
 * Holds one vehicle reading that Gson builds from JSON with a "time" value and an "events" object
 * whose numeric keys fill the nested class's int fields. Every reading getter goes through
 * eventsdata, so each one throws NullPointerException until "events" is parsed or setEventsdata is
 * called.
 */
package io.carx.CarX.ui.vehicle_inspector;

import com.google.gson.annotations.SerializedName;

public class vehicle_data {

    /**
     * Gson fills this from the JSON "events" key, and it stays null when that key is missing.
     */
    @SerializedName("events")
    private events_data eventsdata;

    public void setEventsdata(events_data eventsdata) {
        this.eventsdata = eventsdata;
    }

    // Readings in the "events" object, keyed by numeric event ids
    class events_data{
        /**
         * A key missing from the "events" object leaves its field at the int default of 0.
         */
        @SerializedName("30")
        private int trouble;

        @SerializedName("31")
        private int engne_load;

        @SerializedName("32")
        private int coolant_temp;

        @SerializedName("36")
        private int eng_rpm;

        @SerializedName("41")
        private int throttle_pos;

        @SerializedName("48")
        private int fuel_level;

        @SerializedName("39")
        private int air_temp;

        @SerializedName("58")
        private int oil_temp;

        @SerializedName("60")
        private int fuel_rate;

        @SerializedName("239")
        private int status;
    }

    /**
     * Like every reading getter below, this needs eventsdata to be set first.
     */
    public int getTrouble() {
        return eventsdata.trouble;
    }

    public int getEngLoad() {
        return eventsdata.engne_load;
    }

    public int getCoolantTemp() {
        return eventsdata.coolant_temp;
    }

    public int getEngRPM() {
        return eventsdata.eng_rpm;
    }

    public int getThrottlePos() {
        return eventsdata.throttle_pos;
    }

    public int getFuelLvl() {
        return eventsdata.fuel_level;
    }

    public int getAirTemp() {
        return eventsdata.air_temp;
    }

    public int getOilTemp() {
        return eventsdata.oil_temp;
    }

    public int getFuelRate() {
        return eventsdata.fuel_rate;
    }

    public int getStatus() {
        return eventsdata.status;
    }

    /**
     * Parsed as an int, so a fractional or out-of-range "time" value can't be read into it.
     */
    @SerializedName("time")
    private int time;

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
