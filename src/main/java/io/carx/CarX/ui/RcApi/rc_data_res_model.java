/*
 * Gson model for a reply carrying status, data and code fields, with data mapped to a ChallanData
 * object, plus getters and setters for each field.
 */
package io.carx.CarX.ui.RcApi;

import com.google.gson.annotations.SerializedName;

public class rc_data_res_model {
    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private ChallanData data;
    @SerializedName("code")
    private String code;

    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return this.status;
    }
    public void setData(ChallanData data){
        this.data = data;
    }
    public ChallanData getData(){
        return this.data;
    }
    public void setCode(String code){
        this.code = code;
    }
    public String getCode(){
        return this.code;
    }
}
