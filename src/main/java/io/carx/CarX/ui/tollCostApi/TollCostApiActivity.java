/*
 * Collects a source and a destination through two Places autocomplete fields, a vehicle type and a
 * trip type from two dropdowns, and requests toll costs for the trip from the backend through
 * Retrofit. The onCreate method builds the progress dialog and then calls iniComponent, which
 * reads the stored credentials, initializes Places with a key chosen by time of day, and wires the
 * swap and submit buttons. The submit button turns the dropdown labels into numeric codes and
 * sends the text in the two place fields. On a successful response with details, it reverses the
 * toll list and passes it with the chosen labels to TollMapActivity. Other outcomes dismiss the
 * dialog and show a toast.
 */
package io.carx.CarX.ui.tollCostApi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TollCostApiActivity extends AppCompatActivity {

    private Activity activity;
    AutoCompleteTextView autoCompleteTextView,AutoCompleteTextviewTrip;
    EditText etPlace,destPlace;
    String from_address;
    AlertDialog dialog;
    String to_address;

    /**
     * The default empty strings are replaced with stored preference values in iniComponent.
     */
    String authtoken = "",sessionid ="",acckey;
    /**
     * Set by the submit handler from the dropdown labels. These are instance fields, so a label
     * that matches no case keeps the previous code, which is null before the first match.
     */
    String Vehicle_type,trip_type;

    LatLng origin,destination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toll_cost_api);


        Objects.requireNonNull(getSupportActionBar()).hide();

        activity = TollCostApiActivity.this;
        Tools.getInternetState(TollCostApiActivity.this);
        // The progress view has no parent, so the dialog supplies its layout.
        View view = getLayoutInflater().inflate(R.layout.new_progressbar, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(TollCostApiActivity.this);
        builder.setView(view);
        dialog = builder.create();

        ImageView back = findViewById(R.id.backbutton);
        back.setOnClickListener(view1 -> onBackPressed());

        // A NameNotFoundException stops iniComponent partway, so the fields, dropdowns and buttons
        // set up after the failing lookup are never wired.
        try {
            iniComponent();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    private void iniComponent() throws PackageManager.NameNotFoundException {
        String placesKey3;

        SharedPreferences sp = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        // Each value defaults to an empty string when its key is missing. The "UserEmail" value
        // goes into sessionid.
        authtoken = sp.getString("AuthToken", "");
        sessionid = sp.getString("UserEmail", "");
        acckey = sp.getString("acckey", "");

        ApplicationInfo appInfo;
        // Metadata comes from the manifest's application entry. It holds both Places keys read
        // below.
        appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = appInfo.metaData;

        TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
        Calendar day = Calendar.getInstance();
        day.setTimeZone(tz);
        // Sets the hour, minute and second to zero in that zone to get the start of today there.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);

        long ind_time = day.getTimeInMillis();
        long utc_time = System.currentTimeMillis();

        // Milliseconds elapsed since that day start. For example, at 15:00 in that zone this is
        // 54,000,000, which is above 43,200,000 (twelve hours), so key 1 is used. At 09:00 it is
        // 32,400,000, so key 2 is used.
        long time_com = utc_time - ind_time;

        // Use one Places key in the first half of the day and the other in the second half
        if (time_com > 43200000) {
            placesKey3 = bundle.getString("com.google.android.placesKey1");
        } else {
            placesKey3 = bundle.getString("com.google.android.placesKey2");
        }

        // Places is initialized once per process. If it is already initialized, the first key
        // chosen stays in use even after the half of the day changes.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), placesKey3);
        }

        AutocompleteSupportFragment autocompleteSupportFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.toll_from);

        // requireView throws if the fragment in the layout has not created its view yet.
        autocompleteSupportFragment.requireView()
                .setBackgroundResource(R.drawable.white_background);
        // The search field lives inside the fragment's own view, so it is looked up there rather
        // than on the activity.
        etPlace = autocompleteSupportFragment.requireView().findViewById(R.id.places_autocomplete_search_input);
        etPlace.setHint("Select source City");
        etPlace.setTextSize(14);

        autocompleteSupportFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.LAT_LNG));
        autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {

                // Stores the chosen place's address and coordinates. The request below reads the
                // text in the fields instead of these values.
                from_address = place.getAddress();
                origin = place.getLatLng();


            }

            @Override
            public void onError(@NonNull Status status) {

            }
        });

        //to places
        AutocompleteSupportFragment autocompleteSupportFragment1 = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.toll_to);

        autocompleteSupportFragment1.requireView()
                .setBackgroundResource(R.drawable.white_background);
        destPlace = autocompleteSupportFragment1.requireView().findViewById(R.id.places_autocomplete_search_input);
        destPlace.setHint("Select destination City");
        destPlace.setTextSize(14);

        autocompleteSupportFragment1.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.LAT_LNG));
        autocompleteSupportFragment1.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {

                to_address = place.getAddress();
                destination = place.getLatLng();



            }

            @Override
            public void onError(@NonNull Status status) {

            }
        });


        autoCompleteTextView = findViewById(R.id.AutoCompleteTextview);
        // Each label's position in this array equals the numeric code the submit handler assigns
        // to it.
        String[] countries = {"Car/Jeep/Van", "Light Commercial Vehicle", "Bus/Truck", "3 Axel Vehicle",
                "4 to 6 Axel Vehicle","7 Or More Axel","HCM/EME"};

        // vehicle types
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.toll_dropdown_item, countries);
        autoCompleteTextView.setAdapter(adapter);

        AutoCompleteTextviewTrip = findViewById(R.id.AutoCompleteTextviewTrip);

        String[] counterst = {"Single Trip", "Return Trip", "Same Day"};

        // trip types
        ArrayAdapter<String> adaptert = new ArrayAdapter<String>(this, R.layout.toll_dropdown_item,
                counterst);
        AutoCompleteTextviewTrip.setAdapter(adaptert);

        //swap
        ImageView swipe = findViewById(R.id.swap);
        // Swaps only the text shown in the two fields. The submit handler sends that text, so a
        // swap reverses the route.
        swipe.setOnClickListener(view -> {
            String fromedittxt = etPlace.getText().toString();
            String toedittxt = destPlace.getText().toString();
            etPlace.setText(toedittxt);
            destPlace.setText(fromedittxt);
        });
        //submit
        Button submitbtn = findViewById(R.id.btnSubmit);
        submitbtn.setOnClickListener(view -> {
            String triptypes = AutoCompleteTextviewTrip.getText().toString();
            // Maps the trip labels to codes: Single Trip to "0", Return Trip to "1", Same Day to
            // "2". Any other text leaves trip_type unchanged.
            switch (triptypes) {
                case "Single Trip":
                    trip_type = "0";
                    break;

                case "Return Trip":
                    trip_type = "1";
                    break;
                case "Same Day":
                    trip_type = "2";
                default:
                    break;
            }

            String vehicletype = autoCompleteTextView.getText().toString();
            // Maps the seven vehicle labels to "0" through "6" in list order. Typed text that
            // matches no label leaves Vehicle_type unchanged.
            switch (vehicletype) {
                case "Car/Jeep/Van":
                    Vehicle_type = "0";
                    break;
                case "Light Commercial Vehicle":
                    Vehicle_type = "1";
                    break;
                case "Bus/Truck":
                    Vehicle_type = "2";
                    break;
                case "3 Axel Vehicle":
                    Vehicle_type = "3";
                    break;
                case "4 to 6 Axel Vehicle":
                    Vehicle_type = "4";
                    break;
                case "7 Or More Axel":
                    Vehicle_type = "5";
                    break;
                case "HCM/EME":
                    Vehicle_type = "6";
                    break;
                default:
                    break;
            }

            // The dialog stays on screen until a response or failure callback dismisses it.
            dialog.setMessage(getString(R.string.qradd_vehi_plswait));
            dialog.show();
            // The typed text is sent as is, even if no suggestion was picked.
            String from_text = etPlace.getText().toString();
            String to_text = destPlace.getText().toString();

            // The client is built with the stored auth token. The account key goes as the first
            // request argument.
            APIInterface apiInterface = Retro.getLocalClient(authtoken).create(APIInterface.class);
            // The three empty strings fill positions between the destination and the vehicle code.
            Call<Toll_cos_res_model> listCall = apiInterface.getTollCostInfo(acckey, from_text, to_text, "", "",
                    "", Vehicle_type, trip_type);

            listCall.enqueue(new Callback<Toll_cos_res_model>() {
                @Override
                public void onResponse(Call<Toll_cos_res_model> call, Response<Toll_cos_res_model> response) {
                    // Success needs a non-null body whose data status equals "1". Anything else
                    // goes to the contact-support toast.
                    if (response.body() != null && response.body().getData().getDataStatus().equals("1")) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ArrayList<Toll_res> co = response.body().getData().getDetails();

                        // A null or empty detail list counts as a failure. The dialog is already
                        // dismissed at this point.
                        if (co != null && co.size() > 0) {

                            // Reverses the list in place, so TollMapActivity gets the tolls in the
                            // opposite order from the response.
                            Collections.reverse(co);


                            Log.e("to-from", from_text + " " + to_text);
                            Intent intent = new Intent(TollCostApiActivity.this,
                                    TollMapActivity.class);

                            // The list travels as a Serializable extra under "datasend". The
                            // displayed labels and the place texts go alongside it.
                            intent.putExtra("datasend", co);
                            intent.putExtra("TOLL_VEH_TYPE", autoCompleteTextView.getText().toString());
                            intent.putExtra("TRIP_TYPE", AutoCompleteTextviewTrip.getText().toString());
                            intent.putExtra("ORIGIN", from_text);
                            intent.putExtra("DESTINATION", to_text);

                            startActivity(intent);

                        } else {
                            Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Toast.makeText(activity, getString(R.string.tollcost_contactsupteam), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<Toll_cos_res_model> call, Throwable t) {
                    // Covers network and parsing failures. The dialog is dismissed and a generic
                    // error toast is shown.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(activity, getString(R.string.sertimdialo_wentwrong), Toast.LENGTH_SHORT).show();
                }
            });

        });

    }
}
