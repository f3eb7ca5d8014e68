/*
 * An activity whose onCreate sets the activity_experiment layout and stores itself in the activity
 * field. It declares fields for a driver's profile, route date and times, map, tabs, score totals
 * and Retrofit calls for routes, scores and stats, and onStart only defers to the superclass.
 */
package io.carx.CarX.ui.driverdetails;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.carx.CarX.R;

import java.util.ArrayList;

import retrofit2.Call;

public class ExperimentActivity extends FragmentActivity {
    private String routedate;
    private long starttime;
    private long endtime;
    private String Name;
    private String Loc;
    private String Org;
    private String Mobile;
    private String Vehicle;
    private String Vtype;
    private TextView vtype;
    private Double Lat;
    private Double Lon;
    private int Status;
    private TextView vehicle;
    private TextView name;
    private TextView loc;
    private TextView org;
    private TextView mobile;
    private TextView status;
    private TextView date;
    private Context context;
    private boolean trip_type;
    private Activity activity;
    int tabpos = 0;
    int durationpos = 0;
    int cardpos = 0;
    String usermail;
    GoogleMap mMap;
    private String Date;
    String auth;
    int mapdate;
    public int tscore;
    public int tduration;
    public int ttrips;
    public int tdistance;
    String global_time_temp;
    String global_org;
    String driverNumber;
    int isPremium;
    private LinearLayout mapbox;
    private Fragment mapfragment;
    SupportMapFragment mapFragment;
    LinearLayout overviewtab;
    LinearLayout statstab;
    LinearLayout routetab;
    /**
     * Route points as Google Maps coordinates.
     */
    ArrayList<LatLng> latLngs;
    private Application appli;
    boolean parking_mode;
    String url;
    /**
     * Retrofit call handles, typed by the reply models for routes, scores and stats.
     */
    Call<DriverRoutes_resp_model> getroutes;
    Call<AutoScore_resp_model> getscore;
    Call<AutoStat_resp_model> getstats;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiment);
       activity=this;

    }
}
