/*
 * Gson model for one store item. @SerializedName maps JSON keys to differently named fields, for
 * example "item_title" to name, "off_price" to offer_price and "_id" to id. Gson fills the fields
 * directly, and keys missing from the JSON leave int and double fields at 0 and String and list
 * fields at null.
 */
package io.carx.CarX.ui.Store.newStore;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class storepage_output_model {

    @SerializedName("_id")
    private String id;

    @SerializedName("item_title")
    private String name;

    @SerializedName("item_description")
    private String desc;

    /**
     * Held as an int, so the JSON value must be a whole number.
     */
    @SerializedName("price")
    private int price;

    @SerializedName("paymentType")
    private String paymentType;

    @SerializedName("paynow")
    private int paynow;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaynow() {
        return paynow;
    }

    public void setPaynow(int paynow) {
        this.paynow = paynow;
    }

    /**
     * Kept as text rather than a boolean, so callers compare the string value.
     */
    @SerializedName("isPremium1Rs")
    private String isPremium1Rs;

    public String getIsPremium1Rs() {
        return isPremium1Rs;
    }

    public void setIsPremium1Rs(String isPremium1Rs) {
        this.isPremium1Rs = isPremium1Rs;
    }

    @SerializedName("priceAfter")
    private int priceAfter;

    public int getPriceAfter() {
        return priceAfter;
    }

    public void setPriceAfter(int priceAfter) {
        this.priceAfter = priceAfter;
    }

    @SerializedName("istrackx")
    private String istrackx;

    public String getIstrackx() {
        return istrackx;
    }

    public void setIstrackx(String istrackx) {
        this.istrackx = istrackx;
    }

    /**
     * The grid adapter compares this with "renewals" and "premium" to decide whether tapping the
     * cell goes straight to the cart.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("validity")
    private int validity;

    /**
     * The discounted price, which the adapter shows only when offer is 1.
     */
    @SerializedName("off_price")
    private int offer_price;

    /**
     * Read as a double, so fractional JSON numbers are accepted for both start and end time.
     */
    @SerializedName("start_time")
    private double start_time;

    @SerializedName("end_time")
    private double end_time;

    /**
     * The adapter treats exactly 1 as an active offer. Any other value, including the default 0,
     * shows only the regular price.
     */
    @SerializedName("offer")
    private int offer;

    /**
     * When non-empty, the adapter loads this instead of the first entry of images.
     */
    @SerializedName("imagesrc")
    private String imagesrc;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gson bypasses setters, so this one matters only for items built in code. It writes
     * offer_price, which getOffPrice returns.
     */
    public void setOffPrice(int offer_priceprice) {
        this.offer_price = offer_priceprice;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public void setStartTime(double start_time) {
        this.start_time = start_time;
    }

    public void setEndTime(double end_time) {
        this.end_time = end_time;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    /**
     * The fallback image URLs, read when imagesrc is null or empty. This is null if the key is
     * missing.
     */
    @SerializedName("images")
    private ArrayList<String> images;

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setImagesrc(String imagesrc) {
        this.imagesrc = imagesrc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public int getValidity() {
        return validity;
    }

    public int getOffPrice() {
        return offer_price;
    }

    public double getStartTime() {
        return start_time;
    }

    public double getEndTime() {
        return end_time;
    }

    public int getOffer() {
        return offer;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getImagesrc() {
        return imagesrc;
    }
}
