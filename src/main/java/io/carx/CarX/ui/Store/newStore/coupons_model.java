/*
 * A Gson data model for one coupon as the server returns it, with each field bound to its JSON key
 * by @SerializedName. Gson fills the fields directly by reflection, so the getter and setter names
 * do not affect parsing. Keys missing from the JSON leave String fields null and the two int
 * fields at 0.
 */
package io.carx.CarX.ui.Store.newStore;

import com.google.gson.annotations.SerializedName;

public class coupons_model {

    @SerializedName("_id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("code")
    private String code;

    @SerializedName("description")
    private String description;

    @SerializedName("terms")
    private String terms;

    /**
     * An int, so a missing or null JSON discount reads as 0; whether it is an amount or a
     * percentage is held separately in discount_type.
     */
    @SerializedName("discount")
    private int discount;

    @SerializedName("type")
    private String type;

    /**
     * Held as an int flag rather than a boolean, so the JSON must carry a number here.
     */
    @SerializedName("ishidden")
    private int ishidden;

    @SerializedName("discount_type")
    private String discount_type;

    /**
     * Like isPrepaid, kept as a String, so callers compare text rather than test a boolean.
     */
    @SerializedName("is_default")
    private String is_default;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("digital_val")
    private String digital_val;

    @SerializedName("message")
    private String message;

    @SerializedName("description_show")
    private String description_show;

    @SerializedName("isPrepaid")
    private String isPrepaid;

    public String getIsPrepaid() {
        return isPrepaid;
    }

    public void setIsPrepaid(String isPrepaid) {
        this.isPrepaid = isPrepaid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription_show() {
        return description_show;
    }

    public void setDescription_show(String description_show) {
        this.description_show = description_show;
    }

    public String getDigital_val() {
        return digital_val;
    }

    public void setDigital_val(String digital_val) {
        this.digital_val = digital_val;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsHidden(int ishidden) {
        this.ishidden = ishidden;
    }

    public void setDiscountType(String discount_type) {
        this.discount_type = discount_type;
    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getTerms() {
        return terms;
    }

    public int getDiscount() {
        return discount;
    }

    public int getIsHidden() {
        return ishidden;
    }

    public String getType() {
        return type;
    }

    public String getDiscountType() {
        return discount_type;
    }
}
