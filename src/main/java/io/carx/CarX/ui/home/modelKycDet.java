/*
 * Wraps the kycdetails array of a Gson-parsed response, with getKYC and setKYC passing the same
 * list reference through.
 */
package io.carx.CarX.ui.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class modelKycDet {
    @SerializedName("kycdetails")
    private ArrayList<ModelKYC> kycdetails;

    public void setKYC(ArrayList<ModelKYC> kycdetails) {
        this.kycdetails = kycdetails;
    }

    public ArrayList<ModelKYC> getKYC(){
        return kycdetails;
    }
}
