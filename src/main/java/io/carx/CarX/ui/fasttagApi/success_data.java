/*
 * Gson-mapped record for the FASTag lookup response. The activity reads isValid to pick an
 * outcome, then shows the other fields. Every field is a String, amounts included, so values are
 * concatenated into the UI without parsing. A key that is absent from the JSON leaves its field
 * null.
 */
package io.carx.CarX.ui.fasttagApi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class success_data implements Serializable {

    @SerializedName("reason")
    private String reason;


    /**
     * Compared against the exact strings "Yes" and "No" to choose between the success and failure
     * panels.
     */
    @SerializedName("isValid")
    private String isValid;

    /**
     * Filled from the JSON key vehicle_number despite the spelling of the field name. Renaming the
     * field or its accessors does not change parsing while the annotation stays.
     */
    @SerializedName("vehicle_number")
    private String vehice_number;

    @SerializedName("owner_name")
    private String owner_name;

    @SerializedName("issuer_name")
    private String issuer_name;

    /**
     * Kept as text, so a value like "250.00" is shown exactly as the server sent it.
     */
    @SerializedName("fastag_balance")
    private String fastag_balance;

    @SerializedName("max_amount")
    private String max_amount;

    @SerializedName("min_amount")
    private String min_amount;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getVehice_number() {
        return vehice_number;
    }

    public void setVehice_number(String vehice_number) {
        this.vehice_number = vehice_number;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getIssuer_name() {
        return issuer_name;
    }

    public void setIssuer_name(String issuer_name) {
        this.issuer_name = issuer_name;
    }

    public String getFastag_balance() {
        return fastag_balance;
    }

    public void setFastag_balance(String fastag_balance) {
        this.fastag_balance = fastag_balance;
    }

    public String getMax_amount() {
        return max_amount;
    }

    public void setMax_amount(String max_amount) {
        this.max_amount = max_amount;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(String min_amount) {
        this.min_amount = min_amount;
    }
}
