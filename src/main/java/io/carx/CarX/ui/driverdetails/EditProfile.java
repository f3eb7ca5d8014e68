/*
 * A dialog that edits one vehicle's number plate, type and mileage. The constructor stores the
 * current values, and onCreate fills the form and wires its listeners. The save button validates
 * the input and calls editprofile, which posts a form with OkHttp and handles the reply on the UI
 * thread through runOnUiThread. The account key, auth token and email all come from the "IDvalue"
 * shared preferences. When fromActivity is "newRcDetails", a successful save also calls
 * accountSetting. That method reloads the vehicle list through Retrofit, writes the list and the
 * new token back to the same preferences, and opens NewVehicleRcInfoActivity.
 */
package io.carx.CarX.ui.driverdetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.RcVehicleInfoMin.NewVehicleRcInfoActivity;
import io.carx.CarX.ui.KYC.KycActivity;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class EditProfile extends Dialog implements AdapterView.OnItemSelectedListener {
    public Button cancelbtn;
    public Button savebtn;
    /**
     * Host activity. It supplies strings, preferences, activity launches and UI-thread posting.
     * The save handler casts it to DriverDetails or vehicle_details.
     */
    public Activity c;
    public Dialog d;
    Retrofit retrofit;
    /**
     * Labels for the spinner. A spinner position indexes straight into this array, both in
     * onItemSelected and in the save handler, so the adapter must stay built from this same array.
     */
    String[] vehiclelist;
    ImageView profile_image;
    Drawable pic;
    /**
     * Kept as a string because it is sent as a form field and as an intent extra.
     */
    private final String carid;
    /**
     * Set to the vehicle type after a successful save and used to choose the header image.
     */
    private String input = "";
    /**
     * Read from preferences in onCreate and attached to every error report shown through the
     * server dialogs.
     */
    private String email;
    private final String name;
    private final String vnum;
    private final String vtype;
    private final int mileage;
    /**
     * Selects what happens after save. "newRcDetails" waits for the server and then refreshes the
     * vehicle list; any other value pushes the new values straight into the host activity.
     */
    private final String fromActivity;
    /**
     * A new client is built on each editprofile call.
     */
    private OkHttpClient client;


    /**
     * Only stores the values and converts carid to a string. The views do not exist until onCreate
     * runs, when the dialog is first shown.
     */
    public EditProfile(Activity a, String name, String vnum, String vtype, int carid, int mileage, String fromActivity) {
        super(a);
        c = a;
        this.name = name;
        this.vnum = vnum;
        this.vtype = vtype;
        this.carid = String.valueOf(carid);
        this.mileage = mileage;
        this.fromActivity = fromActivity;
    }


    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_profile_dialog);

        cancelbtn = findViewById(R.id.editpro_cancelbtn);
        savebtn = findViewById(R.id.editpro_savebtn);

        TextView editpro_title = findViewById(R.id.editpro_title);
        editpro_title.setText(c.getString(R.string.editprofile_editvh));

        EditText name_entry = findViewById(R.id.name_text);
        EditText vnum_entry = findViewById(R.id.vnum_text);
        EditText mile_entry = findViewById(R.id.mileage_text);
        Spinner vtype_entry = findViewById(R.id.vtype_sel);
        profile_image = findViewById(R.id.image);
        Button editkyc_btn = findViewById(R.id.editkyc_btn);
        profile_image.setImageDrawable(pic);
        // The same "IDvalue" preferences file holds the email, account key and auth token that
        // this dialog uses throughout.
        SharedPreferences mysharedpreferences = c.getSharedPreferences("IDvalue", getContext().MODE_PRIVATE);
        email = mysharedpreferences.getString("UserEmail", "");

        Tools.getInternetState(c);

        // The KYC screen receives the car id as the "carId" extra.
        editkyc_btn.setOnClickListener(view -> {
            Intent kyc_intent = new Intent(view.getContext(), KycActivity.class);
            kyc_intent.putExtra("carId", carid);
            c.startActivity(kyc_intent);
        });
//-------------------------------------Spinner click-----------------------------------

        vtype_entry.setOnItemSelectedListener(this);
        //Creating the ArrayAdapter instance having the vehicle type list
        vehiclelist = new String[]{"Car", "Bus", "Truck", "Bike", "Ambulance", "Tractor", "Other"};
        // The spinner order follows vehiclelist, so a selected position maps back to its label by
        // index.
        ArrayAdapter aa = new ArrayAdapter(c, android.R.layout.simple_spinner_item, vehiclelist);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        vtype_entry.setAdapter(aa);

        name_entry.setText(name);
        vnum_entry.setText(vnum);
        mile_entry.setText(String.valueOf(mileage));

        // Selects the entry whose label equals vtype exactly, case included. If nothing matches,
        // the spinner stays on position 0, "Car". The selection callback then sets the matching
        // image in onItemSelected.
        for (int i = 0; i < vehiclelist.length; i++) {
            if (vehiclelist[i].equals(vtype)) {
                vtype_entry.setSelection(i);
            }
        }
        cancelbtn = findViewById(R.id.editpro_cancelbtn);
        savebtn = findViewById(R.id.editpro_savebtn);

        // Closes the dialog without sending anything.
        cancelbtn.setOnClickListener(view -> dismiss());

        vnum_entry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normalises the plate as it is typed: spaces are dropped, letters are
                // upper-cased, and digits and other characters are kept. For example, "ka 01
                // ab1234" becomes "KA01AB1234".
                String input = s.toString();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < input.length(); i++) {
                    char c = input.charAt(i);
                    if (c != ' ') { // Remove spaces
                        if (Character.isLetter(c)) { // Convert to uppercase if it's a letter
                            sb.append(Character.toUpperCase(c));
                        } else {
                            sb.append(c);
                        }
                    }
                }
                // The listener is detached around setText. Otherwise setText would call
                // afterTextChanged again and recurse without end. The cursor is then moved to the
                // end of the cleaned text.
                vnum_entry.removeTextChangedListener(this);
                vnum_entry.setText(sb.toString());
                vnum_entry.setSelection(sb.length());
                vnum_entry.addTextChangedListener(this);
            }
        });

        // Reads the trimmed plate and mileage and the spinner position, validates them, and only
        // then sends the change.
        savebtn.setOnClickListener(v -> {
            String vnums = vnum_entry.getText().toString().trim();
            String mils2 = mile_entry.getText().toString().trim();
            int sp_pos = vtype_entry.getSelectedItemPosition();
            // pattren of number plate
            Pattern vnum = Pattern.compile("^[A-Z]{2}[0-9]{2}[A-Z]{1,2}[0-9]{4}$|^[A-Z]{2}[0-9]{6}$");
            // The plate pattern accepts two letters, two digits, one or two letters and four
            // digits (for example KA01AB1234 or KA01A1234), or two letters followed by six digits
            // (for example KA123456). The checks below run in order and stop at the first failure:
            // empty plate, plate format, empty mileage, then mileage range.
            try {
                String vtyp = vehiclelist[sp_pos];
                Matcher vnumber = vnum.matcher(vnums);
                //if User not give number plate(vnum) give a error
                if (TextUtils.isEmpty(vnums)) {
                    vnum_entry.setError(c.getString(R.string.editprofile_vhnumerr));
                }
                // if number plate is not correct then error
                else if (!vnumber.matches()) {
                    vnum_entry.setError("Invalid vehicle number format");
                }
                //if User not give number milage correct then error
                else if (TextUtils.isEmpty(mils2)) {
                    mile_entry.setError(c.getString(R.string.editprofile_milerr));
                } else {
                    // A non-numeric value, or one beyond int range, makes parseInt throw. The
                    // catch below prints the trace and the dialog stays open without a field
                    // error. Only 1 to 69 inclusive passes the range check; 0 or 70 shows the
                    // mileage error.
                    int mils = Integer.parseInt(mils2);
                    //if user give milage from 1 to 69 then affect.
                    if (mils >= 1 && mils < 70) {

                        // Clears errors left over from earlier attempts.
                        mile_entry.setError(null);
                        vnum_entry.setError(null);
                        // Outside the "newRcDetails" flow the host activity (DriverDetails or
                        // vehicle_details) is given the new values at once, before the server
                        // has answered.
                        if (fromActivity.equals("newRcDetails")) {
                            // On this path nothing is shown until the server replies. The success
                            // branch then runs accountSetting.
                            editprofile(carid, vnums, vtyp, mils2);
                        } else if (c instanceof DriverDetails) {
                            editprofile(carid, vnums, vtyp, mils2);
                            ((DriverDetails) c).display(name, vnums, vtyp, mils);
                        } else {
                            editprofile(carid, vnums, vtyp, mils2);
                            // Any host that is not DriverDetails is cast to vehicle_details here,
                            // so the host must be one of those two types.
                            vehicle_details vehicle = (vehicle_details) c;
                            vehicle.display(vnums, vtyp, mils);
                        }

                    }
                    //if milage is out of range then give error.
                    else {
                        mile_entry.setError(c.getString(R.string.editprofile_milerr));
                    }

                }

            } // catch errors
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    //save record in database.
    @SuppressLint("SetTextI18n")
    public void editprofile(String carid, String vnum, String vtype, String mileage) {
        // The account key goes in the form body, and the auth token goes in the authorization
        // header.
        SharedPreferences mysharedpreferences = c.getSharedPreferences("IDvalue", getContext().MODE_PRIVATE);
        String acckey = mysharedpreferences.getString("acckey", "");
        String AuthToken = mysharedpreferences.getString("AuthToken", "");
        // A loading dialog stays up until a reply or a failure arrives. The success, HTTP-error
        // and failure paths each dismiss it.
        View inflate = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(inflate);
        AlertDialog dialog = builder.create();
        dialog.setMessage(c.getString(R.string.newvehfrg_loading));
        dialog.show();
        // Connect, write and read time out after 30 seconds each. A timeout ends in onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Form fields carry the validated values. Mileage is sent as the string that was typed,
        // not the parsed int.
        FormBody body = new FormBody.Builder()
                .add("acckey", acckey)
                .add("carId", carid)
                .add("vnum", vnum)
                .add("vtype", vtype)
                .add("mileage", mileage)
                .build();

        // The URL is the base address from R.string.ip with "editprofile3" appended.
        Request request = new Request.Builder()
                .url(c.getString(R.string.ip) + "editprofile3")
                .post(body)
                .addHeader("authorization", AuthToken)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        // enqueue runs the request on OkHttp's background threads, and the callbacks run there
        // too. Every view change is therefore posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The body is read here, off the main thread, because string() does I/O and
                    // the body can be consumed only once.
                    final String result = response.body().string();
                    c.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //success in send data to server
                                JSONObject serverapi = new JSONObject(result);
                                // This is parsed before the status check, so a reply without a
                                // data.output object throws JSONException here and none of the
                                // branches below run.
                                JSONObject machine = serverapi.getJSONObject("data").getJSONObject("output");
                                TextView textView = findViewById(R.id.error_message);
                                if (response.body() == null) {
                                    ferror_model ferror_model = new ferror_model();
                                    ferror_model.setEmail(email);
                                    ferror_model.setError("editprofile  responds null");
                                    ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(c, ferror_model);
                                    serverTimeoutDialog.show();
                                } else if (serverapi.getString("status").equals("success")) {
                                    // A positive "ok" count means the record was updated. Zero or
                                    // less reveals the error_message view and leaves the dialog
                                    // open.
                                    if (machine.getInt("ok") > 0) {
                                        textView.setVisibility(View.GONE);
                                        EditText et_vnum = findViewById(R.id.vnum_text);
                                        et_vnum.setText(vnum);
                                        EditText mile = findViewById(R.id.mileage_text);
                                        mile.setText(mileage);
                                        CircularImageView image = findViewById(R.id.image);

                                        // Remembers the saved type and chooses the image by a
                                        // case-insensitive match. "Car", "Other" and any unlisted
                                        // type get the car image.
                                        input = vtype;
                                        if (input.equalsIgnoreCase("bus")) {
                                            image.setImageResource(R.mipmap.busimg);
                                        } else if (input.equalsIgnoreCase("truck")) {
                                            image.setImageResource(R.mipmap.truckimg);
                                        } else if (input.equalsIgnoreCase("bike")) {
                                            image.setImageResource(R.mipmap.bikeimg);
                                        } else if (input.equalsIgnoreCase("ambulance")) {
                                            image.setImageResource(R.mipmap.ambulanceimg);
                                        }  else if (input.equalsIgnoreCase("tractor")) {
                                            image.setImageResource(R.mipmap.ic_tractor);
                                        } else {
                                            image.setImageResource(R.mipmap.carimg);
                                        }
                                        // Dismisses the dialog. The calls after this use the
                                        // activity c rather than the dialog's views.
                                        dismiss();
                                        if (fromActivity.equals("newRcDetails")) {
                                            accountSetting();
                                        }
                                        Toast.makeText(c, c.getString(R.string.editprofile_editsuccess), Toast.LENGTH_LONG).show();
                                    } else {
                                        textView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An "Unauthorized token" message sends the user to Signin.
                                    // Any other non-success status shows the HTTP reason phrase in
                                    // a ServerTimeoutDialog.
                                    if (response.body() != null && serverapi.getString("message").equals("Unauthorized token")) {
                                        openSignin();
                                    } else {
                                        showdialog(response.message());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The reason phrase is read on the background thread and then shown through
                    // showdialog on the UI thread.
                    final String message = response.message();
                    c.runOnUiThread(() -> {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showdialog(message);
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                c.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exception text and the user's email are wrapped in ferror_model and
                        // shown in ServerIssueDialog.
                        ferror_model ferror_model = new ferror_model();
                        ferror_model.setEmail(email);
                        ferror_model.setError(e.toString());
                        ServerIssueDialog serverIssueDialog = new ServerIssueDialog(c, ferror_model);
                        serverIssueDialog.show();
                    }

                });
            }
        });

    }

    /**
     * Starts Signin from the host activity. It neither dismisses this dialog nor finishes the
     * host.
     */
    public void openSignin() {
        Intent intent = new Intent(c, Signin.class);
        c.startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    public void showdialog(String error) {
        // Wraps an error text with the user's email and shows it in ServerTimeoutDialog. This
        // covers both HTTP errors and replies whose status is not "success".
        ferror_model ferror_model = new ferror_model();
        ferror_model.setEmail(email);
        ferror_model.setError(error);
        ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog(c, ferror_model);
        serverTimeoutDialog.show();
    }

    // method of the OnItemSelectedListener
    @SuppressLint("ResourceType")
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Maps the selected label to an image by case-insensitive match; "Car", "Other" and
        // anything unlisted use the car image. The success branch in editprofile repeats this
        // mapping for the saved type, so the two should be kept in step.
        if (vehiclelist[i].equalsIgnoreCase("bus")) {
            profile_image.setImageResource(R.mipmap.busimg);
        } else if (vehiclelist[i].equalsIgnoreCase("truck")) {
            profile_image.setImageResource(R.mipmap.truckimg);
        } else if (vehiclelist[i].equalsIgnoreCase("bike")) {
            profile_image.setImageResource(R.mipmap.bikeimg);
        } else if (vehiclelist[i].equalsIgnoreCase("ambulance")) {
            profile_image.setImageResource(R.mipmap.ambulanceimg);
        } else if (vehiclelist[i].equalsIgnoreCase("tractor")) {
            profile_image.setImageResource(R.mipmap.ic_tractor);
        } else {
            profile_image.setImageResource(R.mipmap.carimg);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Method of the OnItemSelectedListener
    }

    //update vehicle list.
    public void accountSetting() {
        // Builds Retro's client with the stored auth token and requests the vehicle list for the
        // account key.
        SharedPreferences mysharedpreferences = c.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String AuthToken = mysharedpreferences.getString("AuthToken", "");
        String acckey = mysharedpreferences.getString("acckey", "");

        Retrofit retrofit = Retro.getLocalClient(AuthToken);

        /* Create an instance of our APIInterface  */
        APIInterface apiclient = retrofit.create(APIInterface.class);
        retrofit2.Call<vehicledetails_res_model> call = apiclient.getvehiclesdetails(acckey);
        call.enqueue(new retrofit2.Callback<vehicledetails_res_model>() {
            @Override
            public void onResponse(retrofit2.Call<vehicledetails_res_model> call, retrofit2.Response<vehicledetails_res_model> response) {
                vehicledetails_data_model responseBody = null;
                // Acts only on a non-null body whose status is "success". Every other outcome,
                // including onFailure, leaves preferences and screens unchanged.
                if (response.body() != null) {
                    if (response.body().getStatus().equals("success")) {
                        try {
                            responseBody = response.body().getData();
                            SharedPreferences pref = c.getSharedPreferences("IDvalue", 0);
                            SharedPreferences.Editor editor = pref.edit();
                            String Token = responseBody.getToken();
                            editor.putString("AuthToken", Token);//take that token which is generated by server to store in local.
                            editor.apply();
                            ArrayList<vehicledetails_output_model> myvehicles = responseBody.getOutput();
                            if (myvehicles != null) {
                                Gson gson = new Gson();
                                // The list is stored as a JSON array string under "myvehicles",
                                // serialised with its full generic type so it can be read back as
                                // the same list type.
                                String json = gson.toJson(myvehicles, new TypeToken<ArrayList<vehicledetails_output_model>>() {
                                }.getType());
                                //putting the list of object in to sharedpreference
                                editor.putString("myvehicles", json);
                                // commit writes the editor's pending changes synchronously, which
                                // includes the token already queued with apply above.
                                editor.commit();
                                Intent intent = new Intent(c, NewVehicleRcInfoActivity.class);
                                // CLEAR_TOP with NEW_TASK reuses an existing
                                // NewVehicleRcInfoActivity and clears the activities above it in
                                // its task. The screen opens only when an output list came back.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                c.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<vehicledetails_res_model> call, Throwable t) {
            }
        });
    }

    public void setOnDismissListener() {
    }
}
