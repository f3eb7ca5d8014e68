/*
 * Gson data holder for one set of trip input readings: ignition and movement come from the numeric
 * JSON keys 239 and 240, the digital inputs from din1 to din3, and the analog inputs from ain1 and
 * ain2.
 */
package io.carx.CarX.ui.RoutePlayback;

import com.google.gson.annotations.SerializedName;

class tripEvents {
    @SerializedName("239")
    private int ignition;
    @SerializedName("240")
    private int movement;
    @SerializedName("din1")
    private int din1;
    @SerializedName("din2")
    private int din2;
    @SerializedName("din3")
    private int din3;
    @SerializedName("ain1")
    private double ain1;
    @SerializedName("ain2")
    private double ain2;

    public void setIgnition(int ignition) {
        this.ignition = ignition;
    }

    public void setMovement(int movement) {
        this.movement = movement;
    }

    public void setDin1(int din1) {
        this.din1 = din1;
    }

    public void setDin2(int din2) {
        this.din2 = din2;
    }

    public void setDin3(int din3) {
        this.din3 = din3;
    }

    /**
     * Takes an int and widens it into the double field, so values set here are whole numbers,
     * while Gson can fill fractional readings directly.
     */
    public void setAin1(int ain1) {
        this.ain1 = ain1;
    }

    public void setAin2(int ain2) {
        this.ain2 = ain2;
    }

    public int getIgnition() {
        return ignition;
    }

    public int getMovement() {
        return movement;
    }

    public int getDin1() {
        return din1;
    }

    public int getDin2() {
        return din2;
    }

    public int getDin3() {
        return din3;
    }

    public double getAin1() {
        return ain1;
    }
}
