/*
 * Declares the backend's HTTP endpoints as a Retrofit service. A Retrofit instance built elsewhere
 * turns this interface into an implementation. Each method on it builds a POST request and returns
 * an unexecuted Call whose reply is converted into the named model type. Most methods send
 * form-encoded fields, often the account key field acckey plus vehicle ids, time ranges or contact
 * details. A few methods send multipart uploads or a whole request body instead. Every path starts
 * with a slash, so it is resolved against the host of the base URL and any path segment in the
 * base URL is dropped.
 */
package io.carx.CarX.Retrofit;

import android.text.Editable;

import io.carx.CarX.Dialogs.resetpass_response;
import io.carx.CarX.UtilTools.AccountModel;
import io.carx.CarX.ui.AddVehicle.ActivateSimModel;
import io.carx.CarX.ui.AddVehicle.addVehicleResponseModel;
import io.carx.CarX.ui.AddVehicle.getqrstatus_response_model;
import io.carx.CarX.ui.ContactVerification.otp_model;
import io.carx.CarX.ui.Gpscertificate.Gpscetmodel;
import io.carx.CarX.ui.RcApi.rc_data_res_model;
import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_info_res_model;
import io.carx.CarX.ui.Signup.signup_model;
import io.carx.CarX.ui.alerts.Alert_response_model;
import io.carx.CarX.ui.alerts.RealAlert_response_model;
import io.carx.CarX.ui.bookGps.GPSplansModel;
import io.carx.CarX.ui.dashboard.Dash_map_model;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.ui.dashboard.addvehicles;
import io.carx.CarX.ui.dashboard.getprofile_res_model;
import io.carx.CarX.ui.dashboard.showvehicle;
import io.carx.CarX.ui.driverdetails.AutoScore_resp_model;
import io.carx.CarX.ui.driverdetails.AutoStat_resp_model;
import io.carx.CarX.ui.driverdetails.DriverRoutes_resp_model;
import io.carx.CarX.ui.driverdetails.ShareLoc_model;
import io.carx.CarX.ui.driverdetails.editprofile_resp_model;
import io.carx.CarX.ui.fasttagApi.Fasttag_api_res_model;
import io.carx.CarX.ui.geofence.zoneaction_response_model;
import io.carx.CarX.ui.geofence.zonelist_responsemodel;
import io.carx.CarX.ui.home.allvehicle_resp_model;
import io.carx.CarX.ui.home.modelKycDet;
import io.carx.CarX.ui.immobilizer.imobDataResponseModel;
import io.carx.CarX.ui.parkinglock.ParkingLocModel;
import io.carx.CarX.ui.rasaChat.MessageResponse;
import io.carx.CarX.ui.settings.license_resp_model;
import io.carx.CarX.ui.settings.notificationstate_resp_model;
import io.carx.CarX.ui.settings.overspeed_resp_model;
import io.carx.CarX.ui.settings.settings_resp_model;
import io.carx.CarX.ui.shareTrips.TripStatusModel;
import io.carx.CarX.ui.splashscreen.splashscreen_response_model;
import io.carx.CarX.ui.statics.stats_resp_model;
import io.carx.CarX.ui.tollCostApi.Toll_cos_res_model;
import io.carx.CarX.ui.trips.trip_resp_model;
import io.carx.CarX.ui.vehicle_inspector.resp_vehicle_data;
import io.carx.CarX.vehicledetails_res_model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * A returned Call does nothing until execute or enqueue is called, and it can run only once, so a
 * retry needs clone. Form field values are sent as their string form. A null argument leaves that
 * field out of the body instead of sending an empty value.
 */
public interface APIInterface {


    /**
     * Sends only the account key; what the profile model holds depends on the converter registered
     * on the Retrofit instance.
     */
    @FormUrlEncoded
    @POST("/getProfile2/")
    Call<getprofile_res_model> getprofile(@Field("acckey") String acckey);

    /**
     * Although named like a read, this posts to the settings-update path and sends nothing but the
     * account key.
     */
    @FormUrlEncoded
    @POST("/updatesettings2/")
    Call<settings_resp_model> getSettingData(@Field("acckey") String acckey);

    @FormUrlEncoded
    @POST("/getoverspeedvehicles2/")
    Call<overspeed_resp_model> getoverspeedvehicles(@Field("acckey") String acckey );

    /**
     * The mode and state strings go out exactly as given; no values are checked or mapped here.
     */
    @FormUrlEncoded
    @POST("/updatenotificationstate2/")
    Call<notificationstate_resp_model> setNotificationState(@Field("acckey") String acckey, @Field("mode") String mode, @Field("state") String state);

    /**
     * This method and getlicence below post the same two fields to the same path and parse the
     * same model, so either one builds an identical request.
     */
    @FormUrlEncoded
    @POST("/updatelicense4/")
    Call<license_resp_model> getlicence2(@Field("acckey") String acckey,  @Field("time") String time);

    @FormUrlEncoded
    @POST("/updatelicense4/")
    Call<license_resp_model> getlicence(@Field("acckey") String acckey, @Field("time") String time);

    /**
     * Of the two getAutoStats overloads, only this one sends the carIds field, filled from the
     * carId parameter. The other overload's body has no carIds key at all rather than an empty
     * one.
     */
    @FormUrlEncoded
    @POST("/stats2/")
    Call<stats_resp_model> getAutoStats(@Field("acckey") String acckey, @Field("carIds") String carId, @Field("start") String start, @Field("end") String end);

    @FormUrlEncoded
    @POST("/stats2/")
    Call<stats_resp_model> getAutoStats(@Field("acckey") String acckey, @Field("start") String start, @Field("end") String end);

    /**
     * Unlike getAutoStats, this sends the singular field name carId to a separate path.
     */
    @FormUrlEncoded
    @POST("/autostatsone2/")
    Call<stats_resp_model> getAutoStatsOne(@Field("acckey") String acckey, @Field("carId") String carId, @Field("start") String start, @Field("end") String end);

    @FormUrlEncoded
    @POST("/driverautostats2/")
    Call<AutoStat_resp_model> getGPSStat(@Field("acckey") String acckey, @Field("carId") String carId, @Field("start") String start, @Field("end") String end);

    /**
     * The range fields here are named starttime and endtime rather than start and end, so callers
     * cannot reuse the stats field names.
     */
    @FormUrlEncoded
    @POST("/drivermetricsnew2/")
    Call<AutoScore_resp_model> getscore2(@Field("acckey") String acckey, @Field("carId") String carId, @Field("starttime") String starttime, @Field("endtime") String endtime );

    /**
     * Takes one date field instead of a start and end range.
     */
    @FormUrlEncoded
    @POST("/routes2/")
    Call<DriverRoutes_resp_model> getDriverRoute(@Field("acckey") String acckey, @Field("carId") String carId, @Field("date") String date );


    /**
     * The image part brings its own name and headers from the MultipartBody.Part, and the second
     * part is added under the name upload. The reply stays a raw ResponseBody, which the caller
     * must read and close.
     */
    @Multipart
    @POST("/upload")
    Call<ResponseBody> postImage(@Part MultipartBody.Part image, @Part("upload") RequestBody name);

    /**
     * Links an uploaded image to an account by email, not by account key.
     */
    @FormUrlEncoded
    @POST("/setproimage/")
    Call<String> setprofileimage(@Field("email") String email, @Field("image") String imageurl);

    @FormUrlEncoded
    @POST("/deletepic/")
    Call<String> deleteimage(@Field("path") String path);

    /**
     * Form fields are written in parameter order, so the body carries vehicleId, then chassis,
     * then acckey.
     */
    @FormUrlEncoded
    @POST("/challaninfo2/")
    Call<rc_data_res_model> getrcdata(@Field("vehicleId") String vehicleId, @Field("chassis") String chassis, @Field("acckey") String acckey);

    /**
     * Adds a vehicle from its number, type and a code; all four values are plain strings.
     */
    @FormUrlEncoded
    @POST("/api/addvehicleusingcode/")
    Call<addVehicleResponseModel> addvehicleWithCode(
            @Field("acckey") String acckey,
            @Field("vno") String vno,
            @Field("vtype") String vtype,
            @Field("code") String code
    );

    /**
     * The reply is converted into a list of KYC records rather than a single wrapper object.
     */
    @FormUrlEncoded
    @POST("/get_kycdetails/")
    Call<ArrayList<modelKycDet>> getkycdetails(@Field("mobile") String mobile, @Field("email") String email);

    /**
     * All six KYC values, including expiry, are sent as caller-formatted strings.
     */
    @FormUrlEncoded
    @POST("/setkycdetails/")
    Call<String> setkycdetails(@Field("mobile") String mobile,
                               @Field("email") String email,
                               @Field("imageUrl") String imageUrl,
                               @Field("number") String number,
                               @Field("expiry") String expiry,
                               @Field("type") String type);


    /**
     * logtime is a long and goes out as its decimal text.
     */
    @FormUrlEncoded
    @POST("/setlastlogininfo/")
    Call<TripStatusModel> savelastlogin(
            @Field("acckey") String acckey,
            @Field("logtime") long logtime,
            @Field("version") String version

    );

    /** Sends a chat message to the Rasa REST webhook. */
    @POST("/webhooks/rest/webhook")
    Call<List<MessageResponse>> sendMessage(@Body RequestBody body);

    /** Stores a Rasa request and its response. */
    @FormUrlEncoded
    @POST("/app/RasaRespToDb/")
    Call<RequestBody> RasaRespToDb(
            @Field("msg") String msg,
            @Field("resp") String resp,
            @Field("email") String email
    );

    /**
     * Fetches alerts for one account from a single time value, not a range.
     */
    @FormUrlEncoded
    @POST("/getnewalerts2/")
    Call<Alert_response_model> getAlerts
            (
                    @Field("acckey") String acckey,
                    @Field("time") String time
            );


    /**
     * Same shape as getParkAlerts below plus a type field; both parse into
     * RealAlert_response_model.
     */
    @FormUrlEncoded
    @POST("/newalerts2/")
    Call<RealAlert_response_model> getNewAlerts
            (
                    @Field("acckey") String acckey,
                    @Field("type") String type,
                    @Field("time") String time
            );

    /**
     * Sends the account key and a single time value.
     */
    @FormUrlEncoded
    @POST("/getparkalerts2/")
    Call<RealAlert_response_model> getParkAlerts
            (
                    @Field("acckey") String acckey,
                    @Field("time") String time
            );

    /**
     * The path has no trailing slash, unlike most paths here.
     */
    @FormUrlEncoded
    @POST("/dbstat2")
    Call<splashscreen_response_model> getDBstat
            (
                    @Field("acckey") String acckey
            );

    /**
     * Lookup keyed by vehicleId plus the account key.
     */
    @FormUrlEncoded
    @POST("/fastaginfo2/")
    Call<Fasttag_api_res_model> getFasttagInfo(
            @Field("vehicleId") String vehicleId,
            @Field("acckey") String acckey);


    /**
     * The JSONObject is handed to the Retrofit instance's converter, so how it is serialized
     * depends on that converter, not on this interface.
     */
    @POST("/api/saveFastagInfo/")
    Call<Fasttag_api_res_model> sendFastagVehData(
            @Body JSONObject param);

    /**
     * Sends a JSONObject body the same way as sendFastagVehData.
     */
    @POST("/api/sVehInfo/")
    Call<Rc_veh_info_res_model> sendRcVehData(
            @Body JSONObject param);

    /**
     * The vehicleId field takes an Editable. Its text is read through toString when the request is
     * built.
     */
    @FormUrlEncoded
    @POST("/vehicleinfomin2/")
    Call<Rc_veh_info_res_model> getVehicleRcInfo
            (
                    @Field("vehicleId") Editable carId,
                    @Field("acckey") String acckey
            );

    /**
     * Up to three waypoints can be sent. A null waypoint is left out of the form rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("/tollcostinfo2/")
    Call<Toll_cos_res_model> getTollCostInfo
            (
                    @Field("acckey") String acckey,
                    @Field("from") String from,
                    @Field("to") String to,
                    @Field("way1") String way1,
                    @Field("way2") String way2,
                    @Field("way3") String way3,
                    @Field("vtype") String vtype,
                    @Field("ttype") String ttype
            );

    /**
     * Sends only the account key.
     */
    @FormUrlEncoded
    @POST("/zonelist2/")
    Call<zonelist_responsemodel> getZonelist
            (@Field("acckey") String acckey);

    /**
     * mode is an int and is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("/zoneaction2/")
    Call<zoneaction_response_model> getZoneAction
            (
                    @Field("acckey") String acckey,
                    @Field("id") String id,
                    @Field("mode") int mode
            );

    /**
     * Sends only the car id, with no account key.
     */
    @FormUrlEncoded
    @POST("/app/parkinginfo2/")
    Call<ParkingLocModel> parkinginfo
            (
                    @Field("carId") String carId
            );

    /**
     * Every value, mileage included, goes out as a string, so number formatting is the caller's
     * job.
     */
    @FormUrlEncoded
    @POST("/editProfile3/")
    Call<editprofile_resp_model> editProfile
            (
                    @Field("acckey") String acckey,
                    @Field("carId") String carId,
                    @Field("name") String name,
                    @Field("vnum") String vnum,
                    @Field("vtype") String vtype,
                    @Field("mileage") String mileage
            );



    /**
     * No trailing slash on this path.
     */
    @FormUrlEncoded
    @POST("/vehicleDetails2")
    Call<vehicledetails_res_model> getvehiclesdetails(@Field("acckey") String acckey);


    /**
     * Takes no parameters, so Retrofit sends the POST with an empty body.
     */
    @POST("/app/checkforupdate/")
    Call<NewUpdate> checkforupdate();


    /**
     * Identifies the user by email and mobile rather than by account key.
     */
    @FormUrlEncoded
    @POST("/newmap2/")
    Call<resp_vehicle_data> vehicledataCall
            (
                    @Field("email") String email,
                    @Field("mobile") String mobile
            );

    /**
     * Sends only the account key.
     */
    @FormUrlEncoded
    @POST("/getallvehiclelocation2/")
    Call<Dash_map_model> newdashmap
            (
                    @Field("acckey") String acckey
            );

    /**
     * The short path has no trailing slash.
     */
    @FormUrlEncoded
    @POST("/all1")
    Call<allvehicle_resp_model> getvehicles(@Field("acckey") String acckey);


    /**
     * Sends only the account key.
     */
    @FormUrlEncoded
    @POST("/immob_data_vehicles2/")
    Call<imobDataResponseModel> getImobVehicles
            (
                    @Field("acckey") String acckey
            );

    /**
     * Parses into the same model as getrcdata, but sends only a vehicleNo field.
     */
    @FormUrlEncoded
    @POST("/api/rcVerificationInfo")
    Call<rc_data_res_model> getChallanInfo
            (
                    @Field("vehicleNo") String vno
            );



    /**
     * Another parameterless POST, sent with an empty body.
     */
    @POST("/app/gpsPlans/")
    Call<GPSplansModel> gpsPlans();

    /**
     * Same shape as postImage, but posts to the docs path and names the second part docs.
     */
    @Multipart
    @POST("/docs")
    Call<ResponseBody> postImage1(@Part MultipartBody.Part image, @Part("docs") RequestBody name);

    /**
     * Registration sends four plain form fields.
     */
    @FormUrlEncoded
    @POST("/app/register/")
    Call<signup_model> signupCall(
            @Field("name") String name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("phone") String phone
    );

    /**
     * Sends carId before acckey.
     */
    @FormUrlEncoded
    @POST("/app/share2/")
    Call<ShareLoc_model> fetchShareLoc(
            @Field("carId") String carId,
            @Field("acckey") String acckey
    );

    /**
     * time is an int and goes out as decimal text, as in stopTripNow below.
     */
    @FormUrlEncoded
    @POST("/app/sharetripstart/")
    Call<TripStatusModel> startTripNow(
            @Field("acckey") String acckey,
            @Field("carId") String carId,
            @Field("st_type") String st_type,
            @Field("time") int time
    );

    /**
     * Stops a shared trip using the same fields as startTripNow, minus st_type.
     */
    @FormUrlEncoded
    @POST("/app/sharetripstop/")
    Call<TripStatusModel> stopTripNow(
            @Field("acckey") String acckey,
            @Field("carId") String carId,
            @Field("time") int time
    );

    /**
     * The id field comes first, then carId and acckey.
     */
    @FormUrlEncoded
    @POST("/app/sharetripnow/")
    Call<ShareLoc_model> shareTripNow(
            @Field("id") String id,
            @Field("carId") String carId,
            @Field("acckey") String acckey
    );

    /**
     * Same three fields as shareTripNow, but posted to a different path.
     */
    @FormUrlEncoded
    @POST("/app/shareoldtrip/")
    Call<ShareLoc_model> shareOldTrip(@Field("id") String id, @Field("carId") String carId, @Field("acckey") String acckey);

    /**
     * org and the range go out with the account key last.
     */
    @FormUrlEncoded
    @POST("/autotrips2/")
    Call<trip_resp_model> getAutoTrips(@Field("org") String org, @Field("start") String start, @Field("end") String end, @Field("acckey") String acckey);

    /**
     * Each JSONObject field is sent as its toString text, a JSON string that is then form-encoded.
     */
    @FormUrlEncoded
    @POST("/app/sharetripauto/")
    Call<TripStatusModel> autoTripNow(
            @Field("acckey") String acckey,
            @Field("carId") String carId,
            @Field("start_location") JSONObject start_location,
            @Field("stop_location") JSONObject stop_location
    );

    /**
     * Takes carId and acckey, in that order.
     */
    @FormUrlEncoded
    @POST("/app/cancelautotrip2/")
    Call<TripStatusModel> cancelAutoTripNow(
            @Field("carId") String carId,
            @Field("acckey") String acckey
    );

    /**
     * This and the three requests below each send one contact value and parse the same otp_model.
     */
    @FormUrlEncoded
    @POST("/app/mobilesigninverify/")
    Call<otp_model> fetchMobileSigninOtp(
            @Field("mobile") String mobile
    );

    /**
     * Sends only the mobile number.
     */
    @FormUrlEncoded
    @POST("/app/mobilesignupverify/")
    Call<otp_model> fetchMobileSignupOtp(
            @Field("mobile") String mobile
    );

    /**
     * Sends only the mobile number.
     */
    @FormUrlEncoded
    @POST("/app/mobileverify/")
    Call<otp_model> fetchMobileOtp(
            @Field("mobile") String mobile
    );
    /**
     * Sends only the email.
     */
    @FormUrlEncoded
    @POST("/app/emailverify/")
    Call<otp_model> fetchEmailOtp(
            @Field("email") String email
    );
    /**
     * Looks up the account type by email alone.
     */
    @FormUrlEncoded
    @POST("/app/accountType/")
    Call<AccountModel> accountType(
            @Field("email") String email
    );

    /**
     * Sends only the code.
     */
    @FormUrlEncoded
    @POST("/api/getQrcodeState2/")
    Call<getqrstatus_response_model> getQrcodeState(@Field("code") String code);

    /**
     * Sends only the email.
     */
    @FormUrlEncoded
    @POST("/app/resetpassword/")
    Call<resetpass_response> resetpass(@Field("email") String email);

    /**
     * Field names are vehNo, email and acckey.
     */
    @FormUrlEncoded
    @POST("/api/saveVehInfo/")
    Call<addvehicles> saveVehInfo(

            @Field("vehNo") String vehNo,
            @Field("email") String email,
            @Field("acckey") String acckey
    );

    /**
     * Sends only the account key.
     */
    @FormUrlEncoded
    @POST("/api/retrivevehdata/")
    Call<showvehicle> retrivedata(@Field("acckey") String acckey);

    /**
     * Uses the same showvehicle reply model as retrivedata.
     */
    @FormUrlEncoded
    @POST("/api/removevehicle/")
    Call<showvehicle> removevehicledata(@Field("acckey") String acckey,
                                        @Field("vehNo") String vehNo);

    /**
     * The field names carid and parking are lower case, and parking is sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/app/setParking2/")
    Call<TripStatusModel> setParking(
            @Field("carid") String carid,
            @Field("parking") int parking);


    /**
     * Deletes an entry by id together with the account key.
     */
    @FormUrlEncoded
    @POST("/app/deleteExpenseEntry2/")
    Call<TripStatusModel> deleteExpenseEntry(
            @Field("id") String id,
            @Field("acckey") String acckey
    );

    /**
     * amnt is an Editable, so its current text is sent through toString, while liter and name are
     * plain strings.
     */
    @FormUrlEncoded
    @POST("/app/editExpenseEntry2/")
    Call<TripStatusModel> editExpenseEntry(
            @Field("id") String id,
            @Field("acckey") String acckey,
            @Field("liter") String liter,
            @Field("name") String name,
            @Field("amnt") Editable amnt
    );

    /**
     * Sends only the car id.
     */
    @FormUrlEncoded
    @POST("/api/activateSim/")
    Call<ActivateSimModel> activateSim(@Field("carId") String carId);

    /**
     * This and vehicledetails below send the same lowercase carid field and parse the same
     * Gpscetmodel.
     */
    @FormUrlEncoded
    @POST("/api/GeneratePdf/")
    Call<Gpscetmodel> Generate(@Field("carid") String carid);

    /**
     * Same field and reply model as Generate, posted to a different path.
     */
    @FormUrlEncoded
    @POST("/api/MorevehicleDetails/")
    Call<Gpscetmodel> vehicledetails(@Field("carid") String carid);

    /**
     * Attaches a delivery address to a purchase keyed by payId; the pin and phone are sent as
     * strings.
     */
    @FormUrlEncoded
    @POST("/app/addAddressToPurchase/")
    Call<TripStatusModel> addAddressToPurchase(
            @Field("payId") String payId,
            @Field("address_name") String address_name,
            @Field("address_phone") String address_phone,
            @Field("address_pin") String address_pin,
            @Field("address") String address
    );



}
