/*
 * Gson target for a QR status response with car id, plan, status, remark and account type. Here
 * the car id key is carId, while addVehResData reads carid.
 */
package io.carx.CarX.ui.AddVehicle;

import com.google.gson.annotations.SerializedName;

class qrstatusResData {
    @SerializedName("carId")
    private String carid;
    @SerializedName("plan")
    private int plan;
    @SerializedName("status")
    private String status;
    @SerializedName("remark")
    private String remark;
    @SerializedName("acctype")
    private String acctype;
    public String getCarID(){
        return this.carid;
    }
    public int getPlan(){
        return this.plan;
    }
    public String getStatus() { return this.status; }
    public String getRemark() { return this.remark; }
    public String getAcctype() { return this.acctype; }
}
