/*
 * A settable bean whose six string fields map to the JSON keys of the same names through Gson.
 * Every value, numbers and times included, is held as text, so callers parse amount and time
 * themselves.
 */
package io.carx.CarX.ui.ExpenseManager;

import com.google.gson.annotations.SerializedName;

/**
 * One expense or earning row: id, vehicle, time (epoch seconds as text, or a formatted date for the
 * PDF), name, type ("earning", "fuel", ...) and amount (whole rupees as text).
 */
public class expensemodel {
    @SerializedName("id")
    private String id;
    @SerializedName("vehicle")
    private String vehicle;
    /**
     * The same field holds either epoch seconds or a formatted date, so a caller must know which
     * one it was given before parsing.
     */
    @SerializedName("time")
    private String time;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    /**
     * Stored as text rather than a number, so a value such as "250" must be parsed before it can
     * be summed.
     */
    @SerializedName("amount")
    private String amount;

    public void setId(String id) {
        this.id = id;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}
