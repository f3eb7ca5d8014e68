/*
 * Gson data class for one GPS offering read from JSON: daily and monthly figures for gold, silver
 * and platinum kept as text, prepaid offer and reward text, a url and name, whole-number amounts
 * for MRP, offer, monthly, booking, relay, shipping, technician and waranty, plus validity and
 * best_seller strings. A selected flag sits next to the mapped values and is changed through
 * setSelected. Every field is reached through a plain getter and setter pair.
 */
package io.carx.CarX.ui.bookGps;

import com.google.gson.annotations.SerializedName;

class gpsModel {

    /**
     * The six tier values are strings, so callers must parse them before doing arithmetic; a
     * missing key leaves the field null.
     */
    @SerializedName("gold_daily")
    private String gold_daily;
    @SerializedName("silver_daily")
    private String silver_daily;
    @SerializedName("platinum_daily")
    private String platinum_daily;
    @SerializedName("gold_monthly")
    private String gold_monthly;
    @SerializedName("silver_monthly")
    private String silver_monthly;
    @SerializedName("platinum_monthly")
    private String platinum_monthly;
    @SerializedName("prepaid_offer")
    private String prepaid_offer;
    @SerializedName("prepaid_reward")
    private String prepaid_reward;
    @SerializedName("url")
    private String url;
    @SerializedName("name")
    private String name;
    /**
     * Int fields stay 0 when their key is absent, and a JSON value that is not a whole number
     * makes Gson's parsing throw instead of truncating.
     */
    @SerializedName("MRP")
    private int MRP;
    @SerializedName("offer")
    private int offer;
    @SerializedName("monthly")
    private int monthly;
    @SerializedName("booking")
    private int booking;
    @SerializedName("validity")
    private String validity;
    @SerializedName("relay")
    private int relay;
    @SerializedName("shipping")
    private int shipping;
    @SerializedName("technician")
    private int technician;
    /**
     * The JSON key is spelled exactly as shown; renaming the Java field is harmless, but changing
     * the annotation value breaks the mapping.
     */
    @SerializedName("waranty")
    private int waranty;
    /**
     * Kept as a string rather than a boolean, so callers compare its text.
     */
    @SerializedName("best_seller")
    private String best_seller;


    public String getGold_daily() {
        return gold_daily;
    }

    public void setGold_daily(String gold_daily) {
        this.gold_daily = gold_daily;
    }

    public String getSilver_daily() {
        return silver_daily;
    }

    public void setSilver_daily(String silver_daily) {
        this.silver_daily = silver_daily;
    }

    public String getPlatinum_daily() {
        return platinum_daily;
    }

    public void setPlatinum_daily(String platinum_daily) {
        this.platinum_daily = platinum_daily;
    }

    public String getGold_monthly() {
        return gold_monthly;
    }

    public void setGold_monthly(String gold_monthly) {
        this.gold_monthly = gold_monthly;
    }

    public String getSilver_monthly() {
        return silver_monthly;
    }

    public void setSilver_monthly(String silver_monthly) {
        this.silver_monthly = silver_monthly;
    }

    public String getPlatinum_monthly() {
        return platinum_monthly;
    }

    public void setPlatinum_monthly(String platinum_monthly) {
        this.platinum_monthly = platinum_monthly;
    }

    public String getPrepaid_offer() {
        return prepaid_offer;
    }

    public void setPrepaid_offer(String prepaid_offer) {
        this.prepaid_offer = prepaid_offer;
    }

    public String getPrepaid_reward() {
        return prepaid_reward;
    }

    public void setPrepaid_reward(String prepaid_reward) {
        this.prepaid_reward = prepaid_reward;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Has no SerializedName, so Gson maps it under the key "selected"; when that key is absent it
     * stays false until setSelected is called.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMRP() {
        return MRP;
    }

    public void setMRP(int MRP) {
        this.MRP = MRP;
    }

    public int getOffer() {
        return offer;
    }

    public void setOffer(int offer) {
        this.offer = offer;
    }

    public int getMonthly() {
        return monthly;
    }

    public void setMonthly(int monthly) {
        this.monthly = monthly;
    }

    public int getBooking() {
        return booking;
    }

    public void setBooking(int booking) {
        this.booking = booking;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    /**
     * The one-line accessors for relay, shipping, technician and waranty behave like the
     * multi-line ones above.
     */
    public int getRelay() { return relay; }

    public void setRelay(int relay) { this.relay = relay; }

    public int getShipping() { return shipping; }

    public void setShipping(int shipping) { this.shipping = shipping; }

    public int getTechnician() { return technician; }

    public void setTechnician(int technician) { this.technician = technician; }

    public int getWaranty() { return waranty; }

    public void setWaranty(int waranty) { this.waranty = waranty; }

    public String getBest_seller() {
        return best_seller;
    }

    public void setBest_seller(String best_seller) {
        this.best_seller = best_seller;
    }
}
