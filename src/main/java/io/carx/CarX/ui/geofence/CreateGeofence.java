/*
 * Builds a form that collects a place from the Places autocomplete widget, vehicles as chips and
 * weekdays as chips, then posts them as one zone to the server. iniComponent wires everything when
 * the view is created. It reads account values and a saved vehicle list from the "IDvalue"
 * preferences, initialises Places with one of two manifest keys, fills the chip suggestions, and
 * preselects every active vehicle and all seven days. Listener callbacks fill the shared fields
 * place_lat, place_lng, place_address and sel_vehicles, which the create button validates before
 * handing a zone map to CreateGeofenceTask on a background thread. Its result returns on the UI
 * thread, where a success clears the form and moves to the second tab.
 */
package io.carx.CarX.ui.geofence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of Geofence. The user picks a place, one or more vehicles and the active weekdays, and
 * the fragment posts them as one zone to web_ip + "app/geofence2".
 */
public class CreateGeofence extends Fragment {



    private View root;
    FrameLayout mainLayout;
    Activity activity;
    private String email;
    private String OrgName;
    private String APIkey;
    private String acckey;
    ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * All three stay null until a place is picked; the create button treats an empty address as no
     * place chosen.
     */
    private Double place_lat,place_lng;
    private String place_address;

    /**
     * Suggestion list for the chips input; the chip ids are running indices, not car ids.
     */
    private final List<ModelPeopleChip> items = new ArrayList<>();
    /**
     * Active vehicles as rows for the picker dialog, built by getPeopleData.
     */
    private List<ModelPeople> items_people = new ArrayList<>();
    private ChipsInput mChipsInput;
    /**
     * Info values, the car ids as strings, of the chips currently in the input; sent as "vehicles"
     * and reset after a successful post.
     */
    private JSONArray sel_vehicles = new JSONArray();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        root = inflater.inflate(R.layout.fragment_create_geofence, container, false);
        activity = getActivity();
        // Must run after root and activity are set, since iniComponent reads both.
        iniComponent();
        return root;
    }

     private void iniComponent() {
         mainLayout=root.findViewById(R.id.mainLayout);
         try {
             final InputMethodManager mgr =
                     (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
             // Failing to hide the keyboard is only logged, so the rest of the setup still runs.
             mgr.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
         } catch (Exception ex) {
             Log.e("##keyboard hide", Objects.requireNonNull(ex.getLocalizedMessage()));
         }

         // The autocomplete widget is a child fragment declared in the layout, so it is found
         // through the child fragment manager.
         AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)  getChildFragmentManager().findFragmentById(R.id.geoLocation);

    /* Specify the types of place data to return
    * which fields to return (ID, NAME, LATLNG, etc.)*/
         autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.ADDRESS, Place.Field.LAT_LNG));

         autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
             @Override
             public void onPlaceSelected(@NonNull Place place) {
                 Log.i("geolocation##", "Place: " + place.getName() + ", " + place.getId());
                 // Address and coordinates are stored together, which the zone JSON relies on once
                 // the address check passes.
                 place_address=place.getAddress();
                 LatLng latlng=place.getLatLng();
                 place_lat=latlng.latitude;
                 place_lng=latlng.longitude;
                 ((TextView)root.findViewById(R.id.placeerrortext)).setVisibility(View.GONE);
             }

             @Override
             public void onError(@NonNull Status status) {
                 Log.e("Geolocation","An error occurred: " + status);
             }
         });

        // Each value defaults to "" when missing; the create button reads the email and name again
        // instead of using these fields.
        SharedPreferences sp = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = sp.getString("UserEmail", "");
        OrgName = sp.getString("UserName", "");
        APIkey = sp.getString("Api_key", "");
        acckey = sp.getString("acckey", "");

        // FETCH ALLVEHICLES
        String vehicles = sp.getString("myvehicles", "");
        Gson gson = new Gson();
        // Gson returns null for an empty "myvehicles" string, so an empty list is used when no
        // vehicle list was saved.
        allvehicles = gson.fromJson(vehicles, new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType());
        if (allvehicles == null) {
            allvehicles = new ArrayList<>();
        }

        try {
            ApplicationInfo ai = null;
            String apiKey;
            ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // Midnight today in the Asia/Calcutta zone, so diff is the milliseconds elapsed since
            // then, between 0 and one day.
            TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
            Calendar tp = Calendar.getInstance();
            tp.setTimeZone(tz);
            tp.set(Calendar.HOUR_OF_DAY, 0);
            tp.set(Calendar.MINUTE, 0);
            tp.set(Calendar.SECOND, 0);
            long dt1 = tp.getTimeInMillis();
            long diff = System.currentTimeMillis() - dt1;

            // 43200000 ms is 12 hours, so placesKey1 is used from noon onward in that zone and
            // placesKey2 before noon; at 14:00 diff is 50,400,000 and key1 is chosen.
            if (diff > 43200000) {
                apiKey = bundle.getString("com.google.android.placesKey1");
            } else {
                apiKey = bundle.getString("com.google.android.placesKey2");
            }

            // Places is initialised once per process, so later instances of this fragment keep
            // whichever key was picked first.
            if (!Places.isInitialized()) {
                Places.initialize(requireActivity().getApplicationContext(), apiKey);
                Log.e("geolocation##", "Place: " + Places.isInitialized());
            }
        }catch(Exception ex){
            Log.e("Exception", " "+ex);
        }
        // Must follow the loading of allvehicles, which getPeopleData filters.
        items_people = getPeopleData();

        mChipsInput = root.findViewById(R.id.vehicle_chips_input);

        root.findViewById(R.id.vehiclelist).setOnClickListener(view -> dialogContacts());

        ChipGroup chipGroup =  root.findViewById(R.id.days);

        // Needs mChipsInput, found just above, and items_people from getPeopleData.
        getPeopleChipList();
        mChipsInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onChipAdded(ChipInterface chip, int newSize) {
                // getInfo returns the car id string given when the chip was added, either from the
                // preselection loop or from the picker dialog.
                sel_vehicles.put(chip.getInfo());
                ((TextView) root.findViewById(R.id.vehicleserrortext)).setVisibility(View.GONE);
            }

            @Override
            public void onChipRemoved(ChipInterface chip, int newSize) {
                if(sel_vehicles!=null) {
                    // Remove the selected vehicle from the JSONArray
                    for (int i = 0; i < sel_vehicles.length(); i++) {
                        // Matching uses equals, so a string id matches the same string stored when
                        // the chip was added.
                        if (chip.getInfo() != null && sel_vehicles.opt(i).equals(chip.getInfo())) {
                            sel_vehicles.remove(i);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence text) {

            }
        });

       ((Button)root.findViewById(R.id.createGeo)).setOnClickListener(v -> {

           // Rebuilt on each click from the tags of the checked day chips.
           JSONArray activeDays = new JSONArray();
           Log.d("CREATE GEO##", String.valueOf(sel_vehicles));

           Chip sun=root.findViewById(R.id.sun);
           Chip mon=root.findViewById(R.id.mon);
           Chip tue=root.findViewById(R.id.tue);
           Chip wed=root.findViewById(R.id.wed);
           Chip thr=root.findViewById(R.id.thr);
           Chip fri=root.findViewById(R.id.fri);
           Chip sat=root.findViewById(R.id.sat);


           for (Integer id : chipGroup.getCheckedChipIds()) {
               Chip chip = chipGroup.findViewById(id);
               String tag = String.valueOf(chip.getTag());
               activeDays.put(tag);
           }
           if(sun.isChecked()){
               activeDays.put(String.valueOf(sun.getTag()));
           }

           if(mon.isChecked()){
               activeDays.put(String.valueOf(mon.getTag()));
           }

           if(tue.isChecked()){
               activeDays.put(String.valueOf(tue.getTag()));
           }
           if(wed.isChecked()){
               activeDays.put(String.valueOf(wed.getTag()));
           }
           if(thr.isChecked()){
               activeDays.put(String.valueOf(thr.getTag()));
           }
           if(fri.isChecked()){
               activeDays.put(String.valueOf(fri.getTag()));
           }
           if(sat.isChecked()){
               activeDays.put(String.valueOf(sat.getTag()));
           }

           // Built before validation; a request is only sent once place_address is non-empty,
           // which onPlaceSelected sets together with the coordinates.
           JSONObject geofencelocations=new JSONObject();
           try {
               geofencelocations.put("lat", place_lat);
               geofencelocations.put("lng", place_lng);
               geofencelocations.put("address", place_address);
           } catch (JSONException e) {
               e.printStackTrace();
           }

           TextView errorvehicle=(TextView)root.findViewById(R.id.vehicleserrortext);
           TextView errorgenofence=(TextView)root.findViewById(R.id.placeerrortext);
           TextView errordays=(TextView)root.findViewById(R.id.dayserrortext);

           // Checks run in the order place, vehicles, days, and only the first failing one shows
           // its error; the other error texts keep their earlier visibility.
           if(TextUtils.isEmpty(place_address)){
               errorgenofence.setVisibility(View.VISIBLE);
           }
           else  if(sel_vehicles.length()<1){
               errorvehicle.setVisibility(View.VISIBLE);
               errorgenofence.setVisibility(View.GONE);
           }
           else if(activeDays.length()<1){
               errordays.setVisibility(View.VISIBLE);
           }
            else{
               errordays.setVisibility(View.GONE);
               // These locals shadow the email field and are read fresh from preferences on each
               // click.
               SharedPreferences msp = requireActivity().getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE);
               String email = msp.getString("UserEmail", "");
               String orgname = msp.getString("UserName", "");

               //**************** ADD TO GEOFENCE ZONE START*******************
           Map<String,Object> zone = new HashMap<>();
           // web_ip is a string resource that the path is appended to.
           String url = getString(R.string.web_ip)+"app/geofence2";
           // The email goes under "Org" and the user name under "org", with acckey as "key".
           zone.put("Org",email);
           zone.put("org",orgname);
           zone.put("key",acckey);
           zone.put("location" , geofencelocations);
           zone.put("distance",500);
            zone.put("days",activeDays);
           zone.put("vehicles",sel_vehicles);
           Log.d("GEOFENCE$$$", "location=" + geofencelocations + " days=" + activeDays + " vehicles=" + sel_vehicles);
           // Each valid click starts a new single-thread executor; the task casts this context to
           // an Activity to get back to the UI thread.
           Executors.newSingleThreadExecutor().execute(new CreateGeofence.CreateGeofenceTask(zone,url,getContext()));
           }

       });

        //Initialising Days checkbox (Checked Initially)  **********
        Chip sun=root.findViewById(R.id.sun);
        Chip mon=root.findViewById(R.id.mon);
        Chip tue=root.findViewById(R.id.tue);
        Chip wed=root.findViewById(R.id.wed);
        Chip thr=root.findViewById(R.id.thr);
        Chip fri=root.findViewById(R.id.fri);
        Chip sat=root.findViewById(R.id.sat);

        // Every weekday starts checked, so a fresh form passes the days check unless the user
        // clears them.
        sun.setChecked(true);
        mon.setChecked(true);
        tue.setChecked(true);
        wed.setChecked(true);
        thr.setChecked(true);
        fri.setChecked(true);
        sat.setChecked(true);
        //******************************

        // INITIALISING VEHICLE LIST  ******************
        sel_vehicles = new JSONArray(); // Re-initialize sel_vehicles to clear previous selections
        items.clear();
        // Preselects each active vehicle with its name as the label and its car id as the info,
        // the same values the picker dialog uses.
        for(vehicledetails_output_model vehicle : allvehicles) {
            if(isVehicleActive(vehicle.getVehicle())){
                mChipsInput.addChip(vehicle.getName(),String.valueOf(vehicle.getCarId()));
            }}
    }

    /**
     * A blank name is replaced with "noname" on the ModelPeople object itself, so the picker
     * dialog shows it too. Chip ids count up from 0: three vehicles give "0", "1" and "2".
     */
    private void getPeopleChipList() {
        int num = 0;
        for (ModelPeople p : items_people) {
            Log.e("#$PEOPLES",String.valueOf(p.name));
            if(p.name==null||p.name.isEmpty()){
                p.name = "noname";
            }
            ModelPeopleChip people = new ModelPeopleChip(String.valueOf(num++), p.name);
            items.add(people);
        }
        mChipsInput.setFilterableList(items);
    }

    /**
     * Shows items_people in a list dialog; tapping a row adds a chip with that vehicle's name and
     * car id, which reaches sel_vehicles through the chips listener, then hides the dialog.
     */
    private void dialogContacts() {
        final Dialog dialog = new Dialog(root.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vehiclelist);
        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        // The dialog is shown at full screen width, with its height fitted to the list.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        RecyclerView recyclerView = dialog.findViewById(R.id.vehiclerecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));

        Adapter_Vehiclelist adapter = new Adapter_Vehiclelist(root.getContext(), items_people);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((view, obj, position) -> {
            mChipsInput.addChip(obj.name, obj.carId);
            dialog.hide();
        });

        // Any failure while showing the dialog or applying the layout is swallowed, so a tap on
        // the vehicle list may silently do nothing.
        try {
            dialog.show();
            dialog.getWindow().setAttributes(lp);
        } catch (Exception ignored) {

        }

    }

    /**
     * Scans every vehicle without stopping early and returns true if any entry with this number is
     * neither "suspended" nor has amc_status "expired". With two entries for one number, one
     * suspended and one active, the result is true.
     */
    private boolean isVehicleActive(String vehicleId){
        boolean res=false;
        for(int i=0;i<allvehicles.size();i++){
            if(allvehicles.get(i).getVehicle().equals(vehicleId)){
                if(!allvehicles.get(i).getStatus().equals("suspended")&&!allvehicles.get(i).getAmc_status().equals("expired")){
                    res=true;
                }
            }
        }
        return res;
    }
    /**
     * Maps the active vehicles to dialog rows; carId is turned into a string so it matches the
     * chip info used in the preselection loop.
     */
    public List<ModelPeople> getPeopleData() {
        List<ModelPeople> items = new ArrayList<>();
        if(allvehicles!=null) {
            for(int i=0;i<allvehicles.size();i++){
                if(isVehicleActive(allvehicles.get(i).getVehicle())){
                    ModelPeople obj = new ModelPeople();
                    obj.name=allvehicles.get(i).getName();
                    obj.vehicleno=allvehicles.get(i).getVehicle();
                    obj.carId=String.valueOf(allvehicles.get(i).getCarId());
                    items.add(obj);
                }
            }
        }
        return items;
    }



    /**
     * An inner class, so onPostExecute can reach the fragment's views, chips and sel_vehicles; run
     * does the network call on the executor thread and posts the result to the UI thread.
     */
    public class CreateGeofenceTask implements Runnable {

        private final Map<String,Object> postData;
        private final String url;
        private final Context context;

        public CreateGeofenceTask(Map<String,Object> postData,String url, Context context) {
            this.postData = postData;
            this.url = url;
            this.context=context;
        }

        @Override
        public void run() {
            String result = doInBackground();

            // Post the result to the main UI thread
            ((Activity) context).runOnUiThread(() -> onPostExecute(result));
        }

        /**
         * Returns the response body only for HTTP 200; any other status or any exception gives
         * null, which onPostExecute reports as a failure.
         */
        private String doInBackground() {
            String result = null;
            try {
                URL urlObj = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Set headers if any
                urlConnection.setRequestProperty("Content-Type", "application/json");
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    // The map becomes a JSONObject, so the nested location object and the days and
                    // vehicles arrays go out as JSON rather than as strings.
                    writer.write(new JSONObject(postData).toString());
                    writer.flush();
                }

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which is enough for a JSON body.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = stringBuilder.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        private void onPostExecute(String result) {
            // A fragment the user has left no longer has its views or activity to update.
            if (!isAdded()) {
                return;
            }
            if (result == null || result.isEmpty()) {
                makeToast("Something went wrong");
            } else {
                Log.d("LOggerhbah", result);
                try {
                    JSONObject data = new JSONObject(result);
                    String status = data.optString("status");
                    String msg = data.optString("message");
                    Log.d("logmessage", status + " " + msg);
                    // Only an exact "success" counts; a missing status makes optString return ""
                    // and shows the failure toast.
                    if (status.equals("success")) {
                        makeToast("Geofence Zone Successfully added !!");
                        ((AutocompleteSupportFragment)getChildFragmentManager().findFragmentById(R.id.geoLocation)).setText("");
                        // Iterates over a copy so that removing chips does not change the list
                        // being walked.
                        for (ChipInterface chip : new ArrayList<>(mChipsInput.getSelectedChipList())) {
                            mChipsInput.removeChip(chip);
                        }
                        sel_vehicles = new JSONArray();
                        ((ChipGroup)root.findViewById(R.id.days)).clearCheck();

                        // Switches to tab index 1, the zone list in the host activity, so the host
                        // must have a tab_layout with at least two tabs.
                        Objects.requireNonNull(((TabLayout) requireActivity().findViewById(R.id.tab_layout)).getTabAt(1)).select();

                    } else {
                        makeToast("Geofence Zone adding unsucessful !!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This runs for a non-JSON body. 11 is the length of "message":" so the cut
                    // starts at the message text, and the result is only logged when both markers
                    // are there.
                    int start = result.indexOf("\"message\":\"");
                    int end = result.indexOf("\"}");
                    // The guard keeps substring from throwing. For the body x"message":"bad"},
                    // start is 1, the text begins at 12 and end is 15, giving "bad".
                    if (start >= 0 && end >= start + 11) {
                        String escapedMessage = result.substring(start + 11, end);
                        Log.d("substring@@", escapedMessage);
                    }
                    makeToast("Geofence Zone adding unsucessful !!");
                }

            }
        }


    }

    /**
     * Uses root's context, so it is only valid after onCreateView has run; onPostExecute checks
     * isAdded first.
     */
    private void makeToast(String s) {
        Toast.makeText(root.getContext(), s, Toast.LENGTH_LONG).show();
    }

}
