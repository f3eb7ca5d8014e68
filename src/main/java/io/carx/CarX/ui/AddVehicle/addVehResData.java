/*
 * Gson target for an add-vehicle response; it reads the car id, plan number and account type from
 * the keys carid, plan and accountType.
 */
package io.carx.CarX.ui.AddVehicle;

import com.google.gson.annotations.SerializedName;

class addVehResData {
    @SerializedName("carid")
    private String carid;
    @SerializedName("plan")
    private int plan;
    @SerializedName("accountType")
    private String accountType;
    public String getCarID(){
        return this.carid;
    }
    public int getPlan(){
        return this.plan;
    }
    public String getAccountType() { return this.accountType; }
}
