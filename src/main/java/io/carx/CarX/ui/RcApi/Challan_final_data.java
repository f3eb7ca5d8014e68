/*
 * Gson model for the "response" object in the RC verification reply. It holds the challan total as
 * text, the list of challan records, the vehicle id and a challanDetails string.
 */
package io.carx.CarX.ui.RcApi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class Challan_final_data {
    /**
     * The total is kept as a string. RcdeailsActivity converts it with Integer.parseInt, so a
     * non-numeric value fails at that point.
     */
    @SerializedName("total")
    private String total;
    @SerializedName("challans")
    private ArrayList<Challan_details> challans;
    @SerializedName("vehicleId")
    private String vehicleId;
    @SerializedName("challanDetails")
    private String challanDetails;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public ArrayList<Challan_details> getChallans() {
        return challans;
    }

    public void setChallans(ArrayList<Challan_details> challans) {
        this.challans = challans;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getChallanDetails() {
        return challanDetails;
    }

    public void setChallanDetails(String challanDetails) {
        this.challanDetails = challanDetails;
    }

}
