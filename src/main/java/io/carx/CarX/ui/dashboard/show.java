/*
 * Serializable Gson model for one vehicle the user has added: status, vehicle number, email,
 * access key, and the nested RC and FASTag records. addvehicleadapter reads the vehicle number and
 * the two nested records from each item. Whether rcData is null decides which row layout is shown.
 * Java serialization of a whole instance also requires Rc_veh_output and success_data to be
 * Serializable; otherwise writing it throws NotSerializableException.
 */
package io.carx.CarX.ui.dashboard;

import com.google.gson.annotations.SerializedName;

import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_output;
import io.carx.CarX.ui.fasttagApi.success_data;

import java.io.Serializable;

public class show implements Serializable {
    @SerializedName("status")
    private   String status;
    /**
     * The JSON key is "vehNo" while the field is vehicleno, so renaming the field does not change
     * the JSON format.
     */
    @SerializedName("vehNo")
    private   String vehicleno;
    @SerializedName("email")
    private   String email;

    @SerializedName("acckey")
    private   String acckey;

    /**
     * Null when the response carries no "rcData"; the adapter uses that null to pick the non-RC
     * row layout.
     */
    @SerializedName("rcData")
    private Rc_veh_output rcData;

    @SerializedName("fastagData")
    private success_data fastagData;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public void setVehicleno(String vehicleno) {
        this.vehicleno = vehicleno;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAcckey() {
        return acckey;
    }

    public void setAcckey(String acckey) {
        this.acckey = acckey;
    }

    public Rc_veh_output getRcData() {
        return rcData;
    }

    public void setRcData(Rc_veh_output rcData) {
        this.rcData = rcData;
    }

    public success_data getFastagData() {
        return fastagData;
    }

    public void setFastagData(success_data fastagData) {
        this.fastagData = fastagData;
    }


}
