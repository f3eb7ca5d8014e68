/*
 * A store tab Fragment that shows one product category, or all of them, for the signed-in user.
 * The constructor or newInstance stores a mode string, the per-category product lists, deeplink
 * values and a car id. onCreateView inflates the layout and records the context and activity, then
 * iniComponent reads the saved user data and cached vehicle list and calls setProducts.
 * setProducts looks up every section's views under root and uses fragmentmode to decide which
 * section is visible and which adapter gets the lists. The view must be inflated first, because
 * every lookup goes through root.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.R;
import io.carx.CarX.vehicledetails_output_model;

import java.util.ArrayList;

/**
 * The same instance keeps these fields, so the lists and counters survive view recreation and are
 * not cleared between calls.
 */
public class Store_items extends Fragment
{
    String fragmentmode;
    Activity activity;
    private View root;
    private Context context;
    /**
     * Product lists per category, held as the same list objects the caller passed in; setProducts
     * receives five of them as arguments and reads amc_array straight from this field.
     */
    ArrayList<storepage_output_model> license_array,premium_array,devices_array,amc_array, accessories_array, combos_array;
    boolean flag = false;
    String acckey;
    String email;
    String token;
    /**
     * Filled from preferences in iniComponent; the Premium mode compares it with "active".
     */
    String premiumSubStatus;
    public ArrayList<vehicledetails_output_model> allvehicles;
    /**
     * totalvehicles is the cached vehicle count and subVehicles counts vehicles whose sub_status
     * is "active"; the Licenses mode compares the two.
     */
    int totalvehicles;
    int subVehicles = 0;
    String deeplink, deeplink_plan;
    int passedCarId;


    /**
     * Only assigns fields; no view work happens here, because the view does not exist until
     * onCreateView runs.
     */
    public Store_items(String fragmode,ArrayList<storepage_output_model> license,
                       ArrayList<storepage_output_model> premium,
                       ArrayList<storepage_output_model> devices_array,
                       ArrayList<storepage_output_model> amc_array,
                       ArrayList<storepage_output_model> accessories_array, ArrayList<storepage_output_model> combos_array, String deeplink, String deeplink_plan, int carId){
        fragmentmode= fragmode;
        this.license_array = license;
        this.premium_array = premium;
        this.devices_array = devices_array;
        this.amc_array = amc_array;
        this.accessories_array = accessories_array;
        this.combos_array = combos_array;
        this.deeplink = deeplink;
        this.deeplink_plan = deeplink_plan;
        this.passedCarId = carId;
    }

    /**
     * Delegates to the constructor with the same arguments in the same order.
     */
    public static Store_items newInstance(String fragmode,ArrayList<storepage_output_model> license,
                                          ArrayList<storepage_output_model> premium,
                                          ArrayList<storepage_output_model> devices_array,
                                          ArrayList<storepage_output_model> amc_array,
                                          ArrayList<storepage_output_model> accessories_array, ArrayList<storepage_output_model> combos_array, String deeplink, String deeplink_plan, int carId){

        return new Store_items(fragmode, license, premium, devices_array, amc_array, accessories_array, combos_array, deeplink, deeplink_plan, carId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The third argument false means the container only supplies layout params; the Fragment
        // returns root and the framework attaches it.
        root = inflater.inflate(R.layout.fragment_store_items, container, false);
        context = root.getContext();
        activity = getActivity();
        // Runs after root, context and activity are set, because iniComponent and setProducts read
        // all three.
        iniComponent();
        return root;
    }

    private void iniComponent()
    {

        // Reads the private "IDvalue" preferences file; missing email and token keys become empty
        // strings.
        SharedPreferences mPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = mPreferences.getString("UserEmail", "");
        token = mPreferences.getString("AuthToken", "");
        // The fallback is the field's current value, so a missing key leaves premiumSubStatus as
        // it was.
        premiumSubStatus = mPreferences.getString("premiumSubStatus", premiumSubStatus);
        String vehicle = mPreferences.getString("myvehicles","");
        Gson gson = new Gson();
        // Deserialises the cached JSON array into vehicle models; the TypeToken keeps the generic
        // element type, so Gson builds vehicledetails_output_model items rather than plain maps.
        allvehicles = gson.fromJson(vehicle, new TypeToken<ArrayList<vehicledetails_output_model>>(){}.getType());
        totalvehicles = allvehicles.size();
        // Counts only the exact, case-sensitive status "active"; with three vehicles of which two
        // are active, totalvehicles is 3 and subVehicles is 2.
        for (vehicledetails_output_model vehicle_item : allvehicles){
            if (vehicle_item.getSub_status().equals("active")){
                subVehicles++;
            }
        }
        // The amc list is not passed here; the amc branches in setProducts read the amc_array
        // field.
        setProducts(license_array,premium_array,devices_array,accessories_array, combos_array);

    }

    public void setProducts(ArrayList<storepage_output_model>license,ArrayList<storepage_output_model>premium,
                            ArrayList<storepage_output_model>devices,ArrayList<storepage_output_model>accessories, ArrayList<storepage_output_model>combos)
    {

        RecyclerView storelistlicense = (RecyclerView) root.findViewById(R.id.recyclerview_license);
        RecyclerView storelistpremium = (RecyclerView) root.findViewById(R.id.recyclerview_premium);
        RecyclerView storelistdevices = (RecyclerView) root.findViewById(R.id.recyclerview_devices);
        RecyclerView storelistamc = (RecyclerView) root.findViewById(R.id.recyclerview_amc);
        RecyclerView storelistaccessories = (RecyclerView) root.findViewById(R.id.recyclerview_accessories);
        RecyclerView storelistcombos = (RecyclerView) root.findViewById(R.id.recyclerview_combos);

        LinearLayout all_lay = (LinearLayout) root.findViewById(R.id.all_lay);
        LinearLayout license_lay = (LinearLayout) root.findViewById(R.id.licence_lay);
        LinearLayout premium_lay = (LinearLayout) root.findViewById(R.id.premium_lay);
        LinearLayout devices_lay = (LinearLayout) root.findViewById(R.id.devices_lay);
        LinearLayout amc_lay = (LinearLayout) root.findViewById(R.id.amc_lay);
        LinearLayout accessories_lay = (LinearLayout) root.findViewById(R.id.accessories_lay);
        LinearLayout combos_lay = root.findViewById(R.id.combos_lay);

        TextView licensemsg  = (TextView) root.findViewById(R.id.licensemsg);
        TextView premiummsg = (TextView) root.findViewById(R.id.premiummsg);
        TextView noitemstext = (TextView) root.findViewById(R.id.noitemstext);
        TextView devicesmsg = root.findViewById(R.id.devicesmsg);
        TextView amcmsg = root.findViewById(R.id.amcmsg);
        TextView accessoriesmsg = root.findViewById(R.id.accessoriesmsg);
        TextView combosmsg = root.findViewById(R.id.combosmsg);


        GridView grid_premium = (GridView) root.findViewById(R.id.grid_premium);
        GridView grid_license = (GridView) root.findViewById(R.id.grid_license);
        GridView grid_devices = (GridView) root.findViewById(R.id.grid_device);
        GridView grid_amc = (GridView) root.findViewById(R.id.grid_amc);
        GridView grid_accessories = (GridView) root.findViewById(R.id.grid_accessories);
        GridView grid_combos  = root.findViewById(R.id.grid_combos);

        LinearLayout no_items = (LinearLayout) root.findViewById(R.id.no_items);

        // Mode strings are matched exactly and case-sensitively against "All", "Licenses",
        // "Premium" and "amc"; any other value matches no case and leaves every section as the
        // layout inflated it.
        switch (fragmentmode){
            case "All":
                all_lay.setVisibility(View.VISIBLE);
                license_lay.setVisibility(View.GONE);
                premium_lay.setVisibility(View.GONE);
                devices_lay.setVisibility(View.GONE);
                amc_lay.setVisibility(View.GONE);
                accessories_lay.setVisibility(View.GONE);
                combos_lay.setVisibility(View.GONE);

                // Each RecyclerView needs its own LinearLayoutManager, because one manager cannot
                // be attached to two RecyclerViews at once.
                LinearLayoutManager horizontalManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                LinearLayoutManager horizontalManager1 = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                LinearLayoutManager horizontalManager2 = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

                storelistlicense.setLayoutManager(horizontalManager);
                storelistpremium.setLayoutManager(horizontalManager1);
                storelistamc.setLayoutManager(horizontalManager2);

                // For license, premium and amc, a null or empty list shows the section's message;
                // otherwise an adapter is attached and the message keeps its inflated visibility.
                if (license == null || license.isEmpty())
                    licensemsg.setVisibility(View.VISIBLE);
                else {
                    StoreItemsAdapter adapter1 = new StoreItemsAdapter(context, license, activity, deeplink, deeplink_plan, passedCarId);
                    storelistlicense.setAdapter(adapter1);
                }

                if (premium == null || premium.isEmpty())
                    premiummsg.setVisibility(View.VISIBLE);
                else {
                    StoreItemsAdapter adapter2 = new StoreItemsAdapter(context, premium, activity, deeplink, deeplink_plan, passedCarId);
                    storelistpremium.setAdapter(adapter2);
                }

                // An empty devices list hides devicesmsg instead of showing it, unlike the
                // license, premium and amc lists; accessories and combos do the same below.
                if (devices == null || devices.isEmpty())
                    devicesmsg.setVisibility(View.GONE);
                else {
                    StoreItemsAdapter adapter3 = new StoreItemsAdapter(context, devices, activity, deeplink, deeplink_plan, passedCarId);
                    storelistdevices.setAdapter(adapter3);
                }

                // Reads the amc_array field, since setProducts has no amc parameter.
                if (amc_array == null || amc_array.isEmpty())
                    amcmsg.setVisibility(View.VISIBLE);
                else {
                    StoreItemsAdapter adapter4 = new StoreItemsAdapter(context, amc_array, activity, deeplink, deeplink_plan, passedCarId);
                    storelistamc.setAdapter(adapter4);
                }

                if (accessories == null || accessories.isEmpty())
                    accessoriesmsg.setVisibility(View.GONE);
                else {
                    StoreItemsAdapter adapter5 = new StoreItemsAdapter(context, accessories, activity, deeplink, deeplink_plan, passedCarId);
                    storelistaccessories.setAdapter(adapter5);
                }

                if (combos == null || combos.isEmpty())
                    combosmsg.setVisibility(View.GONE);
                else {
                    StoreItemsAdapter adapter6 = new StoreItemsAdapter(context, combos, activity, deeplink, deeplink_plan, passedCarId);
                    storelistcombos.setAdapter(adapter6);
                }

                break;

            case "Licenses":
                all_lay.setVisibility(View.GONE);
                license_lay.setVisibility(View.VISIBLE);
                premium_lay.setVisibility(View.GONE);
                amc_lay.setVisibility(View.GONE);

                // With no license products, the section is hidden and the shared no_items panel
                // shows a generic message.
                if (license == null || license.isEmpty()){
                    no_items.setVisibility(View.VISIBLE);
                    noitemstext.setText("No Items available");
                    license_lay.setVisibility(View.GONE);
                }
                else{
                    // When every cached vehicle is active, the grid is skipped. For example, 1 of
                    // 1 gives the singular text, 3 of 3 gives the plural text, and 2 of 3 falls to
                    // the grid. With zero cached vehicles, 0 equals 0, so the plural message
                    // shows.
                    if(totalvehicles == subVehicles){
                        //show no items
                        no_items.setVisibility(View.VISIBLE);
                        if (totalvehicles == 1)
                            noitemstext.setText("License subscription is active for your vehicle");
                        else
                            noitemstext.setText("License subscription is active for all your vehicles");


                    }
                    else {
                        //show items
                        grid_license.setAdapter(new store_grid_adapter(context, license, activity, false, passedCarId));
                        // Centres the grid's cells horizontally within the license section.
                        grid_license.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                }
                break;

            case "Premium":
                all_lay.setVisibility(View.GONE);
                license_lay.setVisibility(View.GONE);
                premium_lay.setVisibility(View.VISIBLE);
                amc_lay.setVisibility(View.GONE);

                if (premium == null || premium.isEmpty()){
                    premium_lay.setVisibility(View.GONE);
                    noitemstext.setText("No Items available");
                    no_items.setVisibility(View.VISIBLE);
                }
                else{
                    // An active premium subscription shows the no_items panel instead of the grid,
                    // even when premium products exist.
                    if (premiumSubStatus.equals("active")){

                        //no items
                        no_items.setVisibility(View.VISIBLE);
                        noitemstext.setText("The premium subscription is active");
                    }
                    else{
                        grid_premium.setAdapter(new store_grid_adapter(context,premium,activity,false, passedCarId));
                    }
                }
                break;

            case "amc":
                all_lay.setVisibility(View.GONE);
                license_lay.setVisibility(View.GONE);
                premium_lay.setVisibility(View.GONE);
                amc_lay.setVisibility(View.VISIBLE);

                if (amc_array == null || amc_array.isEmpty()){
                    amc_lay.setVisibility(View.GONE);
                    noitemstext.setText("No Items available");
                    no_items.setVisibility(View.VISIBLE);
                }
                else{
                    // The amc grid passes true as the adapter's fourth argument, while the license
                    // and premium grids pass false.
                    grid_amc.setAdapter(new store_grid_adapter(context,amc_array,activity,true, passedCarId));
                }
                break;
        }
    }

}
