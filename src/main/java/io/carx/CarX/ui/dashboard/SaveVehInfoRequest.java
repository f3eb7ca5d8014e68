/*
 * Gson request body holding a vehicle's registration details; each @SerializedName sets the JSON
 * key its field is written under, so renaming a Java field does not change the payload.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

public class SaveVehInfoRequest {

    @SerializedName("regno")
    private String regNo;


    @SerializedName("cassisno")
    private String chassisNo;

    @SerializedName("engno")
    private String engineNo;

    @SerializedName("regdate")
    private String regDate;

    @SerializedName("ownername")
    private String ownerName;

    @SerializedName("model")
    private String model;


    @SerializedName("regupto")
    private String regUpto;


    @SerializedName("vehno")
    private String vehNo;


    /**
     * Arguments arrive as vehicle number, registration number, registration date, chassis number
     * and then engine number, which is not the order the fields are declared in, so callers must
     * match this order.
     */
    public SaveVehInfoRequest(String vehNo, String regNo, String regDate, String chassisNo, String engineNo) {

        this.regNo=regNo;
        this.chassisNo=chassisNo;
        this.engineNo=engineNo;
        this.regDate=regDate;
        this.vehNo=vehNo;
        this.ownerName=ownerName;
        this.model=model;
        this.regUpto=regUpto;

    }
}
