/*
 * Gson target for one store history entry: a paid item with its price, time, status, payment id,
 * image id, product type and delivery address details. The string fields are private and are
 * reached only through their setters and getters. storehistoryResData holds a list of these
 * entries.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class model_history {


    /**
     * The JSON key "title" lands in item, while "payId" and "imageid" fill payid and imageid
     * below. Accessor names follow the field names, not the JSON keys.
     */
    @SerializedName("title")
    private String item;

    @SerializedName("price")
    private String price;

    @SerializedName("time")
    private String time;

    @SerializedName("status")
    private String status;

    @SerializedName("payId")
    private String payid;

    @SerializedName("imageid")
    private String imageid;

    /**
     * product_type, address_name and address_phone keep the JSON key spelling in both their field
     * names and their accessor names.
     */
    @SerializedName("product_type")
    private String product_type;

    @SerializedName("address")
    private String address;

    @SerializedName("address_name")
    private String address_name;

    @SerializedName("address_phone")
    private String address_phone;

    /**
     * Unlike the other string fields, carId is an org.json JSONArray, set only through setCarId:
     * Gson skips it, as it cannot build that class. getCarId returns the stored array itself, so
     * changes made by a caller show up in this object.
     */
    @SerializedName("carId")
    private transient JSONArray carid;


    public void setItem(String item) {
        this.item = item;
    }


    public void setPrice(String price) {
        this.price = price;
    }


    public void setTime(String time) {
        this.time = time;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public void setProduct_type(String product_type) { this.product_type = product_type;}

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_phone(String address_phone) {
        this.address_phone = address_phone;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public void setCarId(JSONArray carId) { this.carid = carId; }

    public String getItem() {
        return item;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getPayid(){return  payid;}

    public  String getImageid(){return  imageid;}

    public  String getProduct_type(){return  product_type;}

    public String getAddress(){return  address;}

    public String getAddress_name(){return  address_name;}

    public String getAddress_phone(){return  address_phone;}

    public JSONArray getCarId(){return carid;}
}
