/*
 * Read-only Gson target for one record: each private String field is filled from the JSON key
 * named in its annotation, and each getter returns that raw text unchanged.
 */
package io.carx.CarX.ui.RcApi;

import com.google.gson.annotations.SerializedName;

/**
 * One traffic challan of the RC verification reply: its date ("yyyy-MM-dd HH:mm:ss"), accused and
 * owner names, state, area, status and amount (whole rupees as text).
 */
public class Challan_details {
    @SerializedName("date")
    private String date;
    @SerializedName("accused_name")
    private String accused_name;
    @SerializedName("state")
    private String state;
    @SerializedName("area")
    private String area;
    @SerializedName("challan_status")
    private String challan_status;
    @SerializedName("amount")
    private String amount;
    @SerializedName("owner_name")
    private String owner_name;

    public String getDate() {
        return date;
    }

    public String getAccused_name() {
        return accused_name;
    }

    public String getState() {
        return state;
    }

    public String getArea() {
        return area;
    }

    public String getChallan_status() {
        return challan_status;
    }

    public String getAmount() {
        return amount;
    }

    public String getOwner_name() {
        return owner_name;
    }
}
