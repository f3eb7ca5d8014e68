/*
 * Holds the fields of a JSON response that Gson fills by the names given in each @SerializedName
 * annotation, with a plain getter and setter for every field. The status, data, message and
 * sub_status values are strings, the numeric flags and times are ints, and adminAppToken is a list
 * of strings. Callers read the parsed values through the getters after deserialization. The data
 * and message setters differ from the rest because they take a StringBuilder and store its text.
 */
package io.carx.CarX.ui.splashscreen;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class splashscreen_response_model {
    @SerializedName("status")
    private String status;
    @SerializedName("time")
    private int time;
    @SerializedName("data")
    private String data;
    @SerializedName("message")
    private String message;

    @SerializedName("accountType")
    private String accountType;
    @SerializedName("premium")
    private int premium;
    @SerializedName("premiumValidity")
    private int premiumValidity;
    /**
     * Holds whatever list Gson builds for the JSON array. It is null when the key is absent,
     * because Gson leaves fields alone that the JSON does not mention.
     */
    @SerializedName("adminAppToken")
    private ArrayList<String> adminAppToken;

    @SerializedName("isreviewed")
    private int isreviewed;
    @SerializedName("lastrev")
    private int lastrev;
    @SerializedName("sub_status")
    private String sub_status;

    public String getSub_status() {
        return sub_status;
    }

    public void setSub_status(String sub_status) {
        this.sub_status = sub_status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIsreviewed() {
        return isreviewed;
    }

    public void setIsreviewed(int isreviewed) {
        this.isreviewed = isreviewed;
    }

    public int getLastrev() {
        return lastrev;
    }

    public void setLastrev(int lastrev) {
        this.lastrev = lastrev;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public ArrayList<String> getAdminAppToken() {
        return adminAppToken;
    }

    public void setAdminAppToken(ArrayList<String> adminAppToken) {
        this.adminAppToken = adminAppToken;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the builder's text rather than the builder itself. String.valueOf on a null builder
     * stores the four-character string "null", not a null reference, so getData() then returns
     * "null".
     */
    public void setData(StringBuilder data) {
        this.data = String.valueOf(data);
    }


    public void setPremium(int premium) {
        this.premium = premium;
    }

    public void setPremiumValidity(int premiumValidity) {
        this.premiumValidity = premiumValidity;
    }


    /**
     * Works the same way as setData: a null builder becomes the string "null", and a later change
     * to the builder does not affect the stored message.
     */
    public void setMessage(StringBuilder message) {
        this.message = String.valueOf(message);
    }

    /**
     * Gson fills fields directly, so after parsing these getters return the JSON values even
     * though no setter was called. Int fields missing from the JSON read as 0.
     */
    public String getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public int getPremium() {
        return premium;
    }

    public int getPremiumValidity() {
        return premiumValidity;
    }

    public String getMessage() {
        return message;
    }
}
