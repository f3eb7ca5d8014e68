/*
 * Shows a dialog in which the user picks one of their stored vehicles from a spinner and pays
 * either for a device warranty or for a GPS certificate. onCreate inflates the layout and calls
 * initComponent, which loads the vehicle list from shared preferences, attaches the selection
 * listener and then fills the spinner through setDrivers. The selection listener stores the chosen
 * vehicle's id in carid, which the pay button reads. On click the pay handler builds a cart item
 * for the product, attaches the vehicle whose id matches carid, and hands it as JSON to the
 * payment activity.
 */
package io.carx.CarX.ui.Gpscertificate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_output_model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GpsCertificate extends Dialog {
    private TextView cancelbtn;
    private Spinner namespinner;
    LinearLayout nocar;
    private View root;
    private ArrayList<String> namelist;
    private String data;
    private HashMap<String,String> drivers;
    private String namenumber;
    private String name;
    private TextView generatepdf;
    private Activity activity;
    private String carids;
    private String authtoken;
    private String acckey;
    ArrayList<vehicledetails_output_model> allvehicles;
    private String carid;
    private String currdate;
    private String sessionId;

    /**
     * The data string picks the product: "deviceWarranty" gives the warranty and any other value
     * gives the certificate. It must not be null, because initComponent calls equals on it.
     */
    public GpsCertificate(Activity activity,String data) {
        super(activity);
        this.activity = activity;
        this.data=data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpsdialog);
        namespinner = findViewById(R.id.namespinner);
        generatepdf = findViewById(R.id.generatepdf);
        cancelbtn = findViewById(R.id.cancelbtn);
        initComponent();
    }

    private void initComponent() {



        // Each read falls back to an empty string when its key is absent; the vehicle list is kept
        // as JSON text under "myvehicles".
        SharedPreferences sharedpref=activity.getSharedPreferences("IDvalue",Context.MODE_PRIVATE);
        sessionId=sharedpref.getString("UserEmail", "");
        carids=sharedpref.getString("orgphones", "");
        authtoken=sharedpref.getString("AuthToken","");
        acckey=sharedpref.getString("acckey","");
        String vehicle=sharedpref.getString("myvehicles","");
        // A TypeToken subclass lets Gson know the list's element type, which erasure would
        // otherwise lose.
        Type type = new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType();
        Gson gson = new Gson();
        allvehicles=gson.fromJson(vehicle,type);
        // Gson returns null for an empty string, so a missing list becomes an empty one that the
        // loops below can iterate.
        if(allvehicles==null)allvehicles=new ArrayList<>();
        // The listener is attached before setDrivers sets the adapter and the initial selection,
        // so it is already in place when that selection is reported.
        setSpinner();
        setDrivers(allvehicles);
        if(data.equals("deviceWarranty")){
            generatepdf.setText("PAY RS 365");
            generatepdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    model_cart indMod=new model_cart();
                    storepage_output_model data=new storepage_output_model();
                    data.setName("device warranty");
                    indMod.setAmount(365);
                    data.setType("devwar");
                    data.setImagesrc("https://assets.example/uploads/index.jpeg");
                    indMod.setProduct(data);
                    // Matches by comparing each numeric car id, as text, with carid. If carid is
                    // still null or no id matches, the cart item is sent without a vehicle.
                    for(vehicledetails_output_model item:allvehicles){
                        if(String.valueOf(item.getCarId()).equals(carid)){
                            indMod.setVehicle(item);
                            break;
                        }
                    }

                    // The whole cart item travels as one JSON string in the "data" extra; the
                    // dialog is not dismissed here.
                    Intent in=new Intent(activity, Payment_gateway.class);
                    in.putExtra("data",new Gson().toJson(indMod));
                    activity.startActivity(in);


                }
            });

        }else{

            // Certificate branch: the same steps as the warranty branch, with amount 299 and
            // product type "gpscert".
            generatepdf.setText("PAY RS 299");
            generatepdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model_cart indMod=new model_cart();
                    storepage_output_model data=new storepage_output_model();
                    data.setName("GPS certificate");
                    indMod.setAmount(299);
                    data.setType("gpscert");
                    data.setImagesrc("https://assets.example/uploads/index.jpeg");
                    indMod.setProduct(data);
                    for(vehicledetails_output_model item:allvehicles){
                        if(String.valueOf(item.getCarId()).equals(carid)){
                            indMod.setVehicle(item);
                            break;
                        }
                    }
                    Intent in=new Intent(activity, Payment_gateway.class);
                    in.putExtra("data",new Gson().toJson(indMod));
                    activity.startActivity(in);


                }
            });

        }
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setSpinner() {
        // Spinner positions line up with allvehicles because setDrivers is given that same list
        // and adds names in its order.
        namespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // Suspended or expired vehicles are ignored
                if(!allvehicles.get(pos).getStatus().equals("suspended")&&!allvehicles.get(pos).getAmc_status().equals("expired")) {
                    int item = namespinner.getSelectedItemPosition();
                    // Replaces the shown text1 of the selected view with the vehicle name looked
                    // up in drivers by car id.
                    TextView textView=namespinner.findViewById(R.id.text1);
                    carid=String.valueOf(allvehicles.get(pos).getCarId());
                    textView.setText(drivers.get(carid));
                    name=namespinner.getSelectedItem().toString();
                    namenumber=name;
                }



            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }
    /**
     * Builds the spinner names from driverinfo, one per vehicle in list order, and a map from car
     * id to vehicle name for the selection listener. Suspended or expired rows are shown but
     * disabled.
     */
    public void setDrivers(ArrayList<vehicledetails_output_model>driverinfo) {
        int defaultset=0;
        // With no vehicles the method returns before any adapter is set, so the spinner stays
        // empty and drivers is never built.
        if(driverinfo==null||driverinfo.size()==0) {
            namelist = new ArrayList<>();
            namelist.add(0, "No Vehicles ");
            namelist.add(0, "No Vehicles ");
            return;
        }
        namelist = new ArrayList<>();
        drivers=new HashMap<>();
        ArrayList<vehicledetails_output_model> suspendedlist = new ArrayList();
        for (int i = 0; i < driverinfo.size(); i++) {
            // A repeated car id keeps the last vehicle name in the map, while namelist still gets
            // one entry per vehicle.
            drivers.put(String.valueOf(driverinfo.get(i).getCarId()),driverinfo.get(i).getVehicle());
            namelist.add(driverinfo.get(i).getVehicle());
            if(driverinfo.get(i).getStatus().equals("suspended"))
                suspendedlist.add(driverinfo.get(i));
        }



        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(activity,
                R.layout.trip_dropdown, namelist) {
            @Override
            public boolean isEnabled(int position) {
                if(driverinfo.get(position).getStatus().equals("suspended")||driverinfo.get(position).getAmc_status().equals("expired")){
                    return false;
                }else{
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                // Blocked rows are drawn grey at half opacity, and the rest on white.
                if(driverinfo.get(position).getStatus().equals("suspended")||driverinfo.get(position).getAmc_status().equals("expired")){
                    mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_40));
                    mView.setAlpha(0.5f);
                }else{
                    mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                }
                return mView;
            }


        };
        // Preselect the first vehicle that is neither expired nor suspended
        for(vehicledetails_output_model item:driverinfo)
        {
            // Example: statuses expired, active, suspended give defaultset 1, because the loop
            // counts the expired first entry and stops at the active second one.
            if(item.getAmc_status().equals("expired")||item.getStatus().equals("suspended"))
                defaultset++;
            else break;
        }
        // With no such vehicle the first one is selected.
        if(defaultset==driverinfo.size())defaultset=0;
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        namespinner.setAdapter(myAdapter);
        namespinner.setSelection(defaultset);

    }
}
