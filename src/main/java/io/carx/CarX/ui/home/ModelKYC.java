/*
 * Gson maps the four string fields by their keys. Any document key absent from the reply leaves
 * its field null.
 */
package io.carx.CarX.ui.home;

import com.google.gson.annotations.SerializedName;

/**
 * One KYC document of the get_kycdetails reply: its image URL, number, expiry and type.
 */
public class ModelKYC {
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("number")
    private String number;
    @SerializedName("expiry")
    private String expiry;
    @SerializedName("type")
    private String type;
}
