/*
 * Every field has a setter, a getter and a @SerializedName key, so Gson writes and reads the same
 * keys whether the object stands alone or sits nested in another object. The id travels under
 * "_id".
 */
package io.carx.CarX.ui.Addresses;

import com.google.gson.annotations.SerializedName;

/**
 * One delivery address. It is filled by hand from the address list (key "_id" for the id) and kept
 * inside model_cart under "address". isdefault is 1 for the default address and is also read as a
 * field.
 */
public class address_model {
    /**
     * Serialized as "_id", not "id", so a JSON object keyed "id" leaves this null.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("key")
    private String key;
    @SerializedName("email")
    private String email;
    @SerializedName("house")
    private String house;
    @SerializedName("area")
    private String area;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("pin")
    private String pin;
    @SerializedName("country")
    private String country;
    @SerializedName("landmark")
    private String landmark;
    /**
     * Being an int, a missing key reads as 0, which is not the 1 that marks the default. Being
     * public, it can also be written directly without setIsdefault.
     */
    @SerializedName("isdefault")
    public int isdefault;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    /**
     * Pass 1 to mark this address as the default.
     */
    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    /**
     * Returns the "_id" value. The name is in upper case, unlike the other getters.
     */
    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getKey() {
        return key;
    }

    public String getEmail() {
        return email;
    }

    public String getHouse() {
        return house;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPin() {
        return pin;
    }

    public String getCountry() {
        return country;
    }

    public String getLandmark() {
        return landmark;
    }

    public int getIsdefault() {
        return isdefault;
    }
}
