/*
 * Gson data holder for one cart entry: the product, a coupon with its type and reward, the vehicle
 * and address it is for, an int amount and a remaining balance. It groups models from the store,
 * address and vehicle packages so a cart response can be read in one pass. Its accessors store and
 * return values without checks.
 */
package io.carx.CarX.ui.Store;

import com.google.gson.annotations.SerializedName;

import io.carx.CarX.ui.Addresses.address_model;
import io.carx.CarX.ui.Store.newStore.coupons_model;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_output_model;

public class model_cart {
    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    /**
     * The balance and coupon_reward are kept as Strings while amount is an int, so any sum across
     * them needs parsing by the caller.
     */
    @SerializedName("remaining_balance")
    private String remaining_balance;

    public String getRemaining_balance() {
        return remaining_balance;
    }

    public void setRemaining_balance(String remaining_balance) {
        this.remaining_balance = remaining_balance;
    }

    /**
     * Declared after its accessors; Gson matches fields by the coupon_type key, so declaration
     * order does not matter.
     */
    @SerializedName("coupon_type")
    private String coupon_type;

    @SerializedName("coupon_reward")
    private String coupon_reward;

    public String getCoupon_reward() {
        return coupon_reward;
    }

    public void setCoupon_reward(String coupon_reward) {
        this.coupon_reward = coupon_reward;
    }

    @SerializedName("product")
    private storepage_output_model product;

    public void setProduct(storepage_output_model product) {
        this.product = product;
    }

    @SerializedName("coupon")
    private coupons_model coupon;

    public void setCoupon(coupons_model coupon) {
        this.coupon = coupon;
    }

    @SerializedName("vehicle")
    private vehicledetails_output_model vehicle;

    public void setVehicle(vehicledetails_output_model vehicle) {
        this.vehicle = vehicle;
    }

    @SerializedName("address")
    private address_model address;

    public void setAddress(address_model address) {
        this.address = address;
    }

    @SerializedName("amount")
    private int amount;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public storepage_output_model getProduct() {
        return product;
    }

    public coupons_model getCoupon() {
        return coupon;
    }

    public vehicledetails_output_model getVehicle() {
        return vehicle;
    }

    public address_model getAddress() {
        return address;
    }

    public int getAmount(){
        return amount;
    }
}
