/*
 * Gson fills the public fields below from a user's settings JSON, and many field names differ from
 * their JSON keys, for example "isMobileVerified" goes to isPhoneVerified and "image" goes to
 * imageurl. Getters read the values back, and only id and phone also have setters. The
 * notification flags and the overspeed limit arrive as strings, while both verification flags are
 * ints.
 */
package io.carx.CarX.ui.settings;

import com.google.gson.annotations.SerializedName;

public class SettingsModel {

    @SerializedName("_id")
    public String id;
    @SerializedName("phone")
    public String phone;
    @SerializedName("greendrive_notif")
    public String greendrive;
    @SerializedName("geofence_notif")
    public String geofence;
    @SerializedName("ignition_notif")
    public String ignition;
    @SerializedName("image")
    public String imageurl;
    /**
     * Both verification flags are primitive ints, so a missing key leaves the field at 0. That
     * looks the same as an explicit 0 sent by the server.
     */
    @SerializedName("isMobileVerified")
    public int isPhoneVerified;
    @SerializedName("isEmailVerified")
    public int isEmailVerified;
    @SerializedName("notifiState")
    public String notifState;
    @SerializedName("overspeedingnotif")
    public String overspeedNotif;
    @SerializedName("overspeedlimit")
    public String overspeedLimit;
    @SerializedName("api_key")
    public String apiKey;
    @SerializedName("vehicle_key")
    public String vehicleKey;
    @SerializedName("operator_key")
    public String operatorKey;


    public void setId(String id) {
        this.id = id;
    }

    public void setPhone(String phone){this.phone=phone;}

    public String getId() {
        return id;
    }

    public String getGreendriveNotif() {
        return greendrive;
    }

    public String getGeofenceNotif() {
        return geofence;
    }

    public String getIgnitionNotif() {
        return ignition;
    }

    public String getImageUrl() {
        return imageurl;
    }

    public String getPhone(){return phone;}

    public int getIsEmailVerified(){return isEmailVerified;}

    public int getIsPhoneVerified(){return isPhoneVerified;}

    public String getNotifState(){return notifState;}

    public String getOverspeedNotif(){return overspeedNotif;}

    public String getOverspeedLimit(){return overspeedLimit;}

    public String getApiKey(){return apiKey;}

    public String getVehicleKey(){return vehicleKey;}

    public String getOperatorKey(){return operatorKey;}
}
