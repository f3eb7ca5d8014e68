/*
 * Package-private Gson model for one set of raw vehicle I/O values. The numeric JSON keys "239"
 * and "240" are read into ignition and movement, and the din and ain keys keep their own names.
 * Missing keys read as 0, because every field is a primitive.
 */
package io.carx.CarX.ui.trips;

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

    /**
     * Stored as a double, but setAin1 takes an int, so values set through the setter are whole
     * numbers.
     */
    @SerializedName("ain1")
    private double ain1;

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

    public void setAin1(int ain1) {
        this.ain1 = ain1;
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
