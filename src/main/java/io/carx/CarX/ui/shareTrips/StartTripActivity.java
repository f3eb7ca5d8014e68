/*
 * Hosts a manual and an automatic start screen in R.id.frameLayout, switched by two tab labels.
 * initComp reads "carId" and "sttype" from the launching Intent and shows ManualStartFragment
 * first. Each tab click builds a new fragment, passes both values through loadFragment and flips
 * the four indicator lines, so the active tab shows its top line and the other tab its bottom
 * line.
 */
package io.carx.CarX.ui.shareTrips;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

public class StartTripActivity extends AppCompatActivity {
    private Activity activity;
    private String carId;
    private String sttype;
    private TextView manual,automatic;
    View manualTopLine,automaticTopLine,manualBottomLine,automaticBottomLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_trip);
        getSupportActionBar().hide();
        activity=this;
        Tools.getInternetState(this);
        ImageView backBtn=findViewById(R.id.backbutton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initComp();
    }

    private void initComp() {

        // The launching Intent must carry extras; without any, data is null and the next line
        // throws, while a single missing key just yields null.
        Bundle data=getIntent().getExtras();
        carId=data.getString("carId");
        sttype=data.getString("sttype");

        manual=findViewById(R.id.manual);
        automatic=findViewById(R.id.automatic);

        manualTopLine=(View)findViewById(R.id.t1);
        automaticTopLine=(View)findViewById(R.id.t2);
        manualBottomLine=(View)findViewById(R.id.b1);
        automaticBottomLine=(View)findViewById(R.id.b2);


        loadFragment(new ManualStartFragment(),carId,sttype);
        manualTopLine.setVisibility(View.VISIBLE);
        automaticTopLine.setVisibility(View.GONE);
        manualBottomLine.setVisibility(View.GONE);
        automaticBottomLine.setVisibility(View.VISIBLE);
manual.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // A fresh fragment on each click, so clicking the tab already shown reloads it and drops
        // its state.
        loadFragment(new ManualStartFragment(),carId,sttype);
        manualTopLine.setVisibility(View.VISIBLE);
        automaticTopLine.setVisibility(View.GONE);
        manualBottomLine.setVisibility(View.GONE);
        automaticBottomLine.setVisibility(View.VISIBLE);
    }
});
automatic.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        loadFragment(new AutoStartFragment(),carId,sttype);
        manualTopLine.setVisibility(View.GONE);
        automaticTopLine.setVisibility(View.VISIBLE);
        manualBottomLine.setVisibility(View.VISIBLE);
        automaticBottomLine.setVisibility(View.GONE);
    }
});
    }

    /**
     * The car id is passed under the argument key "carId", which both fragments read.
     */
    private void loadFragment(Fragment fragment,String id,String dvtype) {
        FragmentManager fragmentManager=getSupportFragmentManager();
        Bundle bundle=new Bundle();
        bundle.putString("carId",id);
        // The dvtype parameter carries the sttype value, stored under the key "sttype".
        bundle.putString("sttype",dvtype);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout ,fragment);
        // commit runs after the current main-thread work and throws if called after the activity
        // has saved its state.
        fragmentTransaction.commit();
    }
}
