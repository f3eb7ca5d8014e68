/*
 * Shows one premium feature per dialog opening and moves through a fixed list of ten features in
 * turn. On create it builds the list and reads the current position from the "IDvalue" preferences
 * under "premiumindex". It fills the heading, description and image from that entry, then saves
 * the next position so the next dialog shows the following feature. The buy button opens the store
 * page and the close button dismisses the dialog.
 */
package io.carx.CarX.ui.PromotePremium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;

import java.util.ArrayList;

public class PromotePremiumDialog extends Dialog {
    ArrayList<PromotePremium> myList;
    Activity context;
    public PromotePremiumDialog(@NonNull Context context) {
        super(context);
        // The cast means the constructor needs an Activity; passing any other Context throws
        // ClassCastException.
        this.context = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promote_premium);
        initComponent();
    }

    private void initComponent() {

        myList = new ArrayList<>();

        PromotePremium route_playback = new PromotePremium("Route Playback","You can watch the specific history of the route displayed on the map.", R.drawable.pp_route1);
        PromotePremium anti_theft_parking = new PromotePremium("Anti-Theft Parking Scheduler","Completely protect your vehicle from Theft while parking using our CarX Anti-Theft Parking Feature", R.drawable.pp_parking1);
        PromotePremium down_report = new PromotePremium("Downloadable Reports","Now Download monthly and weekly vehicle statistic reports from the app itself.", R.drawable.pp_reports1);
        PromotePremium share_loc = new PromotePremium("Share Vehicle Location","Share live location of your vehicles to anyone through this premium feature", R.drawable.pp_shareloc);
        PromotePremium exp_report = new PromotePremium("Expenditure Report","Get access to graphical representation of the different kinds of expenditures categorized on the basis of the types made by you", R.drawable.pp_expense);
        PromotePremium fas_search = new PromotePremium("Search Fastag", "Get your fastag information in one click", R.drawable.pp_fastag);
        PromotePremium chl_info = new PromotePremium("Challan Information", "You can check the e challan and traffic fines", R.drawable.pp_challan);
        PromotePremium toll_cost = new PromotePremium("Toll-cost Information", "Calculate toll charges to plan your budget", R.drawable.pp_tollcost);
        PromotePremium rc_info = new PromotePremium("Vehicle RC Details", "You can check the RC Status of vehicles in India", R.drawable.pp_rc);
        PromotePremium share_trip = new PromotePremium("Share Trip","Share completed trips with your contact through this premium feature", R.drawable.pp_sharetrip);

        // The order of these adds decides which position shows which feature: 0 is route playback
        // and 9 is share trip. The wrap check below assumes exactly ten entries.
        myList.add(route_playback); myList.add(anti_theft_parking); myList.add(down_report); myList.add(share_loc); myList.add(exp_report);
        myList.add(fas_search); myList.add(chl_info); myList.add(toll_cost); myList.add(rc_info); myList.add(share_trip);

        final SharedPreferences sharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor editor = sharedPreferences.edit();
        // A first showing defaults to 0. The stored value must stay within 0 to 9, or the get
        // below throws IndexOutOfBoundsException.
        int temp_int = sharedPreferences.getInt("premiumindex", 0);

        PromotePremium promotePremium_details = myList.get(temp_int);
        ((TextView) findViewById(R.id.heading)).setText(promotePremium_details.getHeading());
        ((TextView) findViewById(R.id.description)).setText(promotePremium_details.getDescription());
        ((ImageView) findViewById(R.id.image)).setImageResource(promotePremium_details.getImage());

        // The position is saved before anything is clicked, so the next opening shows the next
        // entry. For example, a stored 3 shows share location and saves 4. A stored 9 shows share
        // trip and saves 0, which starts the cycle again.
        if (temp_int == 9){
            editor.putInt("premiumindex", 0);
            editor.apply();
        } else {
            temp_int += 1;
            editor.putInt("premiumindex", temp_int);
            editor.apply();
        }

        // Launching the store leaves this dialog open; only the close button dismisses it.
        findViewById(R.id.buy_premium).setOnClickListener(v -> {
            Intent intentPlanPrem = new Intent(context, NewStorepage.class);
            // The store page receives the string "premium" under the key "isautoclick".
            intentPlanPrem.putExtra("isautoclick", "premium");
            context.startActivity(intentPlanPrem);
        });

        findViewById(R.id.ad_close).setOnClickListener(v -> dismiss());
    }
}
