/*
 * Collects a vehicle registration number, checks it against a plate pattern and posts it with the
 * account key to the server, then closes itself and refreshes the dashboard according to the
 * server's text reply. onCreate builds the layout and focuses the input. initComp then wires the
 * confirm and cancel buttons and a watcher that normalises typing. The progress AlertDialog kept
 * in the field dialog is created in initComp and reused by every network callback, so onCreate
 * must have run before Rcinfo or fastaginfo is called. Rcinfo chains four requests: save the
 * vehicle, fetch its registration details, forward them, then fastaginfo fetches and forwards tag
 * data, each final branch hiding the spinner and usually closing this dialog.
 */
package io.carx.CarX.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_info_res_model;
import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_output;
import io.carx.CarX.ui.fasttagApi.Fasttag_api_res_model;
import io.carx.CarX.ui.fasttagApi.init_resp;
import io.carx.CarX.ui.fasttagApi.success_data;
import io.carx.CarX.ui.openApp.OpenAppDashboard;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Addvehicle_dialog extends Dialog  {

    /**
     * Used for system services, string resources, preferences and runOnUiThread, because OkHttp
     * callbacks arrive off the main thread.
     */
    private final Activity activity;
    /**
     * Progress dialog shared by every request; it stays null until initComp runs, which is why
     * later callbacks guard it with null checks.
     */
    AlertDialog dialog ;
    EditText vnum_entry;
    /**
     * Set to this in onCreate so lambdas and anonymous callbacks, where this means something else,
     * can dismiss the outer dialog.
     */
    Dialog selfDialog;
    /**
     * May be null; every refreshContent call below is guarded for that case.
     */
    OpenAppDashboard openAppDashboard;
    /**
     * Account key sent with every request this dialog makes.
     */
    String acckey;


    /**
     * Only stores references; views cannot be looked up here because the layout is not set until
     * onCreate.
     */
    public Addvehicle_dialog(@NonNull Activity activity, String acckey,OpenAppDashboard openAppDashboard) {
        super(activity);
        this.activity = activity;
        this.acckey=acckey;
        this.openAppDashboard = openAppDashboard;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addvehicle_dialog);
        selfDialog=this;
        vnum_entry = findViewById(R.id.vnum_text);
        // Focus is requested first so that showSoftInput has a focused target and the keyboard
        // opens straight away.
        vnum_entry.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(vnum_entry,0);

        // initComp looks up views, so it depends on setContentView having run above.
        initComp();
    }




    /**
     * Builds the non-cancellable progress dialog, then attaches the listeners for submit, cancel
     * and input normalisation.
     */
    @SuppressLint("DefaultLocale")
    private void initComp() {

        LayoutInflater inflater = getLayoutInflater();
        View dialogview = inflater.inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(activity);
        dialogbuilder.setView(dialogview);
        dialog = dialogbuilder.create();
        dialog.setMessage("Adding Vehicle...");
        // The user cannot dismiss the spinner while a request is pending; only the code paths
        // below dismiss it.
        dialog.setCancelable(false);
        MaterialButton done_btn = (MaterialButton) selfDialog.findViewById(R.id.setbutton);
        MaterialButton cancel_btn = (MaterialButton) selfDialog.findViewById(R.id.cancelbtn);

        // The spinner is shown before validation, so the invalid-input branch has to dismiss it
        // again straight away.
        done_btn.setOnClickListener(v -> {
            dialog.show();
            // trim only removes outer whitespace; inner spaces are already stripped by the text
            // watcher.
            String vehicle_number = vnum_entry.getText().toString().trim();
            //Check vehicle number
            Pattern pattern1 = Pattern.compile("^[A-Z]{2}[0-9]{2}[A-Z]{1,2}[0-9]{4}$|^[A-Z]{2}[0-9]{6}$");
            // The pattern accepts either two letters, two digits, one or two letters and four
            // digits ("AB12C3456" or "AB12CD3456"), or two letters followed by six digits
            // ("AB123456"); lower case never reaches it because the watcher upper-cases input.
            try{
                if(!pattern1.matcher(vehicle_number).matches()){
                    dialog.dismiss();
                    vnum_entry.setError("Invalid Vehicle Number");
                }else{
                    // validation Complete Plus Going to Rest Api
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();

                    RequestBody formBody = new  FormBody.Builder()
                            .add("vehicleNo",vehicle_number)
                            .add("acckey",acckey)
                            .build();

                    // The endpoint path is appended directly to the web_ip string resource, so
                    // that base must end with a slash.
                    Request request = new Request.Builder()
                            .url(activity.getString(R.string.web_ip)+"api/openAppRcDetails")
                            .post(formBody)
                            .addHeader("Content-Type","application/x-www-form-urlencoded")
                            .build();

                    // enqueue runs the callback on OkHttp's background thread, so every view or
                    // dialog change inside it is posted with runOnUiThread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // Only the spinner is hidden on a network failure; the input dialog
                            // stays open so the user can submit again.
                            activity.runOnUiThread(() -> dialog.dismiss());
                            Log.e("eeeeeeeeeeef",String.valueOf(e.getMessage()));
                            call.cancel();
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // string() consumes the body, so it can be read only once; the parsed
                            // copy is used from here on.
                            String mMessage = response.body().string();
                            try {
                                if(mMessage!=null && !mMessage.isEmpty()){
                                    JSONObject obj = new JSONObject(mMessage);
                                    // optString yields "" when the key is absent, so resp is never
                                    // null and the equals checks below cannot throw.
                                    @SuppressLint("DefaultLocale") final String resp = obj.optString("response");

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                            // "vehicle added" and "vehicle exists" both refresh
                                            // the dashboard and close. "vehicle not found" shows a
                                            // toast and closes without a refresh. Any other text
                                            // only hides the spinner and leaves the dialog open.
                                            if(resp.equals("vehicle added")){
                                                if (openAppDashboard != null){
                                                    openAppDashboard.refreshContent();
                                                }
                                                selfDialog.dismiss();

                                            } else if (resp.equals("vehicle exists")) {
                                                if (openAppDashboard != null){
                                                    openAppDashboard.refreshContent();
                                                }
                                                selfDialog.dismiss();
                                            }
                                            else if(resp.equals("vehicle not found")){
                                                Toast.makeText(activity, "Vehicle not found", Toast.LENGTH_SHORT).show();
                                                selfDialog.dismiss();
                                            }
                                        }
                                    });

                                }else{
                                    activity.runOnUiThread(() -> {
                                        dialog.dismiss();
                                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                    });
                                }

                            } catch (JSONException e) {
                                // A body that is not valid JSON hides the spinner but leaves the
                                // input dialog open.
                                activity.runOnUiThread(() -> dialog.dismiss());
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }catch (Exception e){
                // Catches only exceptions raised while building or enqueueing the request;
                // failures of the call itself arrive through onFailure.
                e.printStackTrace();
            }
        });



        cancel_btn.setOnClickListener(v-> this.dismiss());

        // Upper-cases letters and strips spaces while typing
        vnum_entry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing "ab 12c" becomes "AB12C"; letters are upper-cased, spaces
                // dropped, and digits or other symbols kept as they are.
                String input = editable.toString();
                StringBuilder formattedInput = new StringBuilder();

                for (int j = 0; j < input.length(); j++) {
                    char c = input.charAt(j);
                    if (c != ' ') {
                        if (Character.isLetter(c)) {
                            formattedInput.append(Character.toUpperCase(c));
                        } else {
                            formattedInput.append(c);
                        }
                    }
                }

                // The watcher is detached around setText because setText would fire
                // afterTextChanged again and recurse without end.
                vnum_entry.removeTextChangedListener(this);
                vnum_entry.setText(formattedInput.toString());
                // setText resets the cursor, so it is moved to the end to let the user keep
                // typing.
                vnum_entry.setSelection(formattedInput.length());
                vnum_entry.addTextChangedListener(this);
            }
        });

    }



    /**
     * Runs the save-and-enrich chain for the number txt, using the spinner created in initComp.
     * Stored UserEmail and AuthToken become "" when missing and are sent as they are.
     */
    public void Rcinfo(String txt) {
        dialog.show();

        SharedPreferences shv = activity.getSharedPreferences("IDvalue",Context.MODE_PRIVATE);
        String uid = shv.getString("UserEmail","");
        String token = shv.getString("AuthToken","");

        APIInterface apii = Retro.getwebClient().create(APIInterface.class);
        // vehNo goes to saveVehInfo as a String but to getVehicleRcInfo and fastaginfo as an
        // Editable.
        Editable vehNo = new SpannableStringBuilder(txt);

        // Step one saves the vehicle through the web client, which is built without the auth
        // token.
        apii.saveVehInfo(vehNo.toString(),uid, acckey).enqueue(new retrofit2.Callback<addvehicles>() {
            @Override
            public void onResponse(retrofit2.Call<addvehicles> call, retrofit2.Response<addvehicles> response) {
                // The chain continues only on an HTTP success whose body status is "success";
                // anything else falls to the branch at the end.
                if(response.isSuccessful() && response.body()!=null && response.body().getStatus().equals("success")) {

                        // Step two fetches registration details through the local client
                        // authorised with the stored token.
                        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
                        apiInterface.getVehicleRcInfo(vehNo, acckey).enqueue(new retrofit2.Callback<Rc_veh_info_res_model>() {
                            @Override
                            public void onResponse(retrofit2.Call<Rc_veh_info_res_model> call, retrofit2.Response<Rc_veh_info_res_model> response) {

                                try {
                                    JSONObject jobj = new JSONObject();
                                     // If the lookup status is not "success", the vehicle is still
                                     // reported as saved (the else branch below), since step one
                                     // already stored it.
                                     if (response.body() != null && response.body().getStatus().equals("success")) {

                                         Rc_veh_output output = response.body().getData().getResponse();

                                         // Maps "Yes" to "ACTIVE", "No" to "NOT ACTIVE" and any
                                         // other value to "Na".
                                         if (output.getIsValid().equals("Yes")) {
                                             jobj.put("isValid", "ACTIVE");
                                         }else if(output.getIsValid().equals("No")){
                                             jobj.put("isValid", "NOT ACTIVE");
                                         }else{
                                             jobj.put("isValid", "Na");
                                         }


                                        jobj.put("license_plate",output.getLicense_plate());
                                        jobj.put("owner_name",output.getOwner_name());
                                        // The literal string "null" or an empty value becomes
                                        // "Na"; the same rule is applied to insurance expiry and
                                        // seating capacity.
                                        String ins_company = (!output.getInsurance_company().equals("null") && !output.getInsurance_company().equals(""))?output.getInsurance_company():"Na";
                                        jobj.put("insurance_company",ins_company);
                                        String mm = output.getBrand_name();
                                        String md = output.getBrand_model();
                                        if(mm.equals(md)) md=mm;
                                         jobj.put("model",md);
                                        jobj.put("class",output.getVehClass());
                                        jobj.put("registration_date",output.getRegistration_date());
                                        jobj.put("vehicle_age",output.getVehicle_age());
                                        String insexp = (!output.getInsurance_expiry().equals("null") && !output.getInsurance_expiry().equals(""))?output.getInsurance_expiry():"Na";
                                        jobj.put("insurance_expiry",insexp);
                                        jobj.put("chassis_number",output.getChassis_number());
                                        jobj.put("engine_number",output.getEngine_number());
                                         jobj.put("fuel_type",output.getFuel_type());
                                        String seat = (!output.getSeating_capacity().equals("null") && !output.getSeating_capacity().equals(""))?output.getSeating_capacity():"Na";
                                        jobj.put("seating_capacity",seat);
                                        // Only the literal "null" is replaced here, so an empty
                                        // fitness date is forwarded unchanged.
                                        String fitupt = (!output.getFitness_upto().equals("null"))?output.getFitness_upto():"Na";
                                        jobj.put("fitness_upto",fitupt);
                                        jobj.put("rto_code",output.getRto_code());
                                        jobj.put("rto",output.getRto());
                                         jobj.put("state",output.getState());

                                         // Step three forwards the collected fields. On success,
                                         // fastaginfo finishes the flow; otherwise the vehicle is
                                         // reported as saved and the dialog closes here.
                                         Retro.getwebClient().create(APIInterface.class).sendRcVehData(jobj).enqueue(new retrofit2.Callback<Rc_veh_info_res_model>() {
                                             @Override
                                             public void onResponse(retrofit2.Call<Rc_veh_info_res_model> call, retrofit2.Response<Rc_veh_info_res_model> response) {

                                                 if(response.isSuccessful() && response.body()!=null && response.body().getStatus().equals("success")) {
                                                     fastaginfo(vehNo);
                                                 }else{
                                                     Toast.makeText(activity, "Vehicle Information Saved", Toast.LENGTH_SHORT).show();
                                                     if(dialog!=null && dialog.isShowing()){
                                                         dialog.dismiss();
                                                     }
                                                     if (openAppDashboard != null){
                                                         openAppDashboard.refreshContent();
                                                     }

                                                     selfDialog.dismiss();
                                                 }
                                             }

                                             @Override
                                             public void onFailure(retrofit2.Call<Rc_veh_info_res_model> call, Throwable t) {
                                                 Log.e("rddata" ,String.valueOf(response.body()));
                                                 if(dialog!=null && dialog.isShowing()){
                                                     dialog.dismiss();
                                                 }
                                                 Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                                 selfDialog.dismiss();

                                             }
                                         });
                                    }else{
                                         Toast.makeText(activity, "Vehicle Information Saved", Toast.LENGTH_SHORT).show();
                                         if(dialog!=null && dialog.isShowing()){
                                             dialog.dismiss();
                                         }
                                         if (openAppDashboard != null){
                                             openAppDashboard.refreshContent();
                                         }
                                         selfDialog.dismiss();
                                     }



                                } catch (JSONException e) {
                                    // A JSON error while building the payload hides the spinner
                                    // but leaves the input dialog open.
                                    if(dialog!=null && dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(retrofit2.Call<Rc_veh_info_res_model> call, Throwable t) {
                                if(dialog!=null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                                selfDialog.dismiss();

                            }
                        });

                }else{
                    // A "warning" status shows the already-exists toast. In every failed case of
                    // this branch only the spinner is hidden, so the user can edit the number.
                    if(response.body()!=null && response.body().getStatus().equals("warning")){
                        Toast.makeText(activity, "Vehicle Information Already Exist", Toast.LENGTH_SHORT).show();
                    }
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(retrofit2.Call<addvehicles> call, Throwable t) {
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                selfDialog.dismiss();
            }

        });



    }

    /**
     * Step four fetches tag data for the vehicle with the token client, then forwards it only when
     * the response marks it valid. All other outcomes still refresh the dashboard and close.
     */
    public void fastaginfo(Editable vehNo) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue",Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("AuthToken","");
        APIInterface apiInterfae = Retro.getLocalClient(token).create(APIInterface.class);
        apiInterfae.getFasttagInfo(String.valueOf(vehNo), acckey).enqueue(new retrofit2.Callback<Fasttag_api_res_model>() {
            @Override
            public void onResponse(retrofit2.Call<Fasttag_api_res_model> call, retrofit2.Response<Fasttag_api_res_model> response) {
                try {
                    JSONObject jobb =new JSONObject();
                    if (response.body()!=null && response.body().getData() != null){
                        init_resp ir = response.body().getData();

                        if(ir!=null && ir.getResponse()!=null ){
                            // Comparing from the literal avoids a NullPointerException when
                            // getIsValid returns null.
                            if ("Yes".equals(ir.getResponse().getIsValid())){
                                success_data sd = ir.getResponse();
                                jobb.put("owner_name",sd.getOwner_name());
                                jobb.put("vehicle_number",sd.getVehice_number());
                                jobb.put("issuer_name",sd.getIssuer_name());
                                jobb.put("max_amount",sd.getMax_amount());
                                jobb.put("fastag_balance",sd.getFastag_balance());
                                jobb.put("min_amount",sd.getMin_amount());

                               Retro.getwebClient().create(APIInterface.class).sendFastagVehData(jobb).enqueue(new retrofit2.Callback<Fasttag_api_res_model>() {
                                   @Override
                                   public void onResponse(retrofit2.Call<Fasttag_api_res_model> call, retrofit2.Response<Fasttag_api_res_model> response) {
                                       if(dialog!=null && dialog.isShowing()){
                                           dialog.dismiss();
                                       }
                                       // If the forward reply has no body, only the spinner is
                                       // hidden and the input dialog stays open.
                                       if(response.body()!=null){
                                           Toast.makeText(activity, "Vehicle information  saved", Toast.LENGTH_SHORT).show();
                                           if (openAppDashboard != null) {
                                               openAppDashboard.refreshContent();
                                           }
                                           selfDialog.dismiss();
                                       }


                                   }

                                   @Override
                                   public void onFailure(retrofit2.Call<Fasttag_api_res_model> call, Throwable t) {
                                       if(dialog!=null && dialog.isShowing()){
                                           dialog.dismiss();
                                       }
                                       selfDialog.dismiss();
                                   }
                               });
                            }else{
                                // An invalid or missing tag is not an error: the vehicle is still
                                // reported as saved.
                                Toast.makeText(activity, "Vehicle information  saved", Toast.LENGTH_SHORT).show();
                                if(dialog!=null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                if (openAppDashboard != null) {
                                    openAppDashboard.refreshContent();
                                }
                                selfDialog.dismiss();
                            }
                            // Logs the payload right away, before the async forward completes; it
                            // is an empty object when the tag was not valid.
                            Log.e("fastag",jobb.toString());
                        }else{
                            if(dialog!=null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            if (openAppDashboard != null) {
                                openAppDashboard.refreshContent();
                            }
                            selfDialog.dismiss();
                        }
                    }else{
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (openAppDashboard != null) {
                            openAppDashboard.refreshContent();
                        }
                        selfDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A JSON error hides the spinner but does not close or refresh anything.
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Fasttag_api_res_model> call, Throwable t) {
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                selfDialog.dismiss();
            }
        });
    }


}
