/*
 * Shows the trips recorded for one vehicle or for all of them over a chosen date range, drawn from
 * one of two trip sources. onCreateView reads the session values from the IDvalue preferences and
 * starts DownloadNamesTask, which fills the vehicle spinner and the mobile-to-name map. It then
 * wires the trip-type toggle, the date-range toggle, the custom date pickers and the search
 * button, and loads today's trips at once or after the no-connection dialog is dismissed. The
 * handlers share the fields mobile, name, startdate and enddate, and every fetch goes through
 * getData. getData hands GPS queries to AutotripCall and posts plan queries with TripsTask, which
 * parses the reply into TripModel rows for the plan list.
 */
package io.carx.CarX.ui.trips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import io.carx.CarX.AddNewVehicle;
import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.ui.home.HomeFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Plan trips parsed by TripsTask; each TripsTask run replaces it with a new list in
     * doInBackground before the reply is parsed.
     */
    private ArrayList<TripModel> triparrayList;
    /**
     * Cleared at the start of every TripsTask background run.
     */
    private ArrayList<TripModel> autotriparrayList;
    /**
     * Maps a vehicle's mobile number to its driver name. DownloadNamesTask fills it; TripsTask
     * rows, the spinner label and AutotripCall read it.
     */
    private HashMap<String, String> drivers;
    private RecyclerView triprecycle;
    private RecyclerView autotriprecycle;
    /**
     * Mobile of the selected spinner entry, or null for position 0 ("All Vehicles (Default)"). A
     * null value makes getData post the whole orgphones list to the trips endpoint.
     */
    private String mobile;
    private String name;
    private Spinner spin;
    /**
     * orgphones split on commas. Spinner position i (i >= 1) maps to phones[i - 1]. An empty
     * orgphones string gives a one-element array holding "".
     */
    private String[] phones;
    private String orgphones;
    private ArrayList<String> namelist;
    private View root;
    private String sessionId;
    private EditText email;
    /**
     * Read only in the message shown when TripsTask gets no reply; when it is null the message has
     * no suffix.
     */
    private String timespan;
    /**
     * startdate and enddate hold Unix times in seconds as decimal strings. The date toggle, the
     * pickers and the initial load write them, and every getData call reads them.
     */
    private String startdate;
    private String enddate;
    private EditText query;
    /**
     * Becomes true after the first populated plan list, so setHasFixedSize runs only once.
     */
    private boolean decflag1;
    /**
     * Passed to AutotripCall: false on the first GPS query, then true for later ones. setDecFlag
     * can also change it.
     */
    private boolean decflag2;
    private boolean adapterstatus;
    /**
     * True while the GPS button is selected (queries go to AutotripCall), false for the plan
     * button (queries go to TripsTask).
     */
    private boolean trip_type_stat;
    /**
     * Stays true until DownloadNamesTask finds no vehicles. TripsTask uses it to choose between
     * the "No trip history" message and the no-car layout.
     */
    private boolean isvechicle_available;
    /**
     * Sent as the authorization header by both tasks.
     */
    private String authtoken;

    /**
     * Reads preferences and builds all listeners before the first fetch. It needs an attached
     * activity, because getActivity() is dereferenced directly here and in setData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_trips_fragment, container, false);
        HomeFragment obj = new HomeFragment();
        // A missing key yields "", so orgphones, the email and the token are never null below.
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        sessionId = sharedPreferences.getString("UserEmail", "");
        orgphones = sharedPreferences.getString("orgphones", "");
        authtoken = sharedPreferences.getString("AuthToken", "");
        phones = orgphones.split(",");
        drivers = new HashMap<>();
        // Set before setData starts the name download. The download's onPostExecute runs on the
        // main thread and so cannot run before this method returns, which means the first fetch
        // below always sees true here.
        isvechicle_available = true;
        setData();
        adapterstatus = false;
        decflag2 = false;
        decflag1 = false;
        triparrayList = new ArrayList<>();
        autotriparrayList = new ArrayList<>();
        triprecycle = (RecyclerView) root.findViewById(R.id.tripslistView);
        autotriprecycle = (RecyclerView) root.findViewById(R.id.autotripslistView);
        spin = (Spinner) root.findViewById(R.id.namespinner);
        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) root.findViewById(R.id.timespinner);
        String[] items = new String[]{"Today (Default)", "This Week", "Custom"};
        spin.setOnItemSelectedListener(this);
        TextView trip_message = (TextView) root.findViewById(R.id.tripmessage);
        // GPS trips are the default source until the plan button is chosen.
        trip_type_stat = true;
        MaterialButton gpsbtn = (MaterialButton) root.findViewById(R.id.tgpsbtn);
        MaterialButton planbtn = (MaterialButton) root.findViewById(R.id.tplanbtn);
        MaterialButtonToggleGroup materialButtonToggleGroup1 = (MaterialButtonToggleGroup) root.findViewById(R.id.tripswitch);
        Button button = (Button) root.findViewById(R.id.addvehicle);
        // Opens the AddNewVehicle screen from the no-vehicle area.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent switchActivity = new Intent(v.getContext(), AddNewVehicle.class);
                getContext().startActivity(switchActivity);

            }
        });

        // Switching source restyles both buttons and refetches at once with the current mobile,
        // range and name. Only trip_type_stat changes, and getData reads it to pick AutotripCall
        // or TripsTask.
        materialButtonToggleGroup1.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                try {
                    if (checkedId == R.id.tgpsbtn) { //gps
                        trip_type_stat = true;
                        gpsbtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_50)));
                        gpsbtn.setTextAppearance(root.getContext(), R.style.Materialbuttonnormal);
                        planbtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        planbtn.setTextAppearance(root.getContext(), R.style.Materialbuttontoggle);
                        getData(mobile, orgphones, startdate, enddate, name);

                    } else if (checkedId == R.id.tplanbtn) {  //plan
                        trip_type_stat = false;
                        planbtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_50)));
                        planbtn.setTextAppearance(root.getContext(), R.style.Materialbuttonnormal);
                        gpsbtn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        gpsbtn.setTextAppearance(root.getContext(), R.style.Materialbuttontoggle);
                        getData(mobile, orgphones, startdate, enddate, name);

                    }
                } catch (Exception e) {
                }
            }
        });
        LinearLayout customdatelay = (LinearLayout) root.findViewById(R.id.tcustomdatelay);
        MaterialButton tToday = (MaterialButton) root.findViewById(R.id.ttoday);
        MaterialButton tWeek = (MaterialButton) root.findViewById(R.id.tweek);
        MaterialButton tCust = (MaterialButton) root.findViewById(R.id.tcust);
        final Context context = root.getContext();
        final Calendar c = Calendar.getInstance();
        // Today and week starts are computed at a fixed +05:30 offset, whereas the initial load
        // below uses the device's default zone for fc.
        c.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        // Used only to format the range starts in the debug logs.
        SimpleDateFormat sly = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.ENGLISH);
        final MaterialButton searchbtn = (MaterialButton) root.findViewById(R.id.searchtrip);
        // Choosing a range only records startdate and enddate and restyles the three buttons;
        // nothing is fetched until the search button is pressed. Custom hides the search button
        // until the date pickers have supplied a full range.
        materialButtonToggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                Log.d("spin", checkedId + " " + isChecked);
                // Upper bound of the Today and This Week ranges, in seconds, captured when the
                // button is checked.
                long now = System.currentTimeMillis() / 1000;
                switch (checkedId) {
                    case R.id.ttoday:
                        searchbtn.setVisibility(View.VISIBLE);
                        tToday.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_50)));
                        tToday.setTextAppearance(context, R.style.Materialbuttonnormal);
                        tWeek.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        tWeek.setTextAppearance(context, R.style.Materialbuttontoggle);
                        tCust.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        tCust.setTextAppearance(context, R.style.Materialbuttontoggle);
                        customdatelay.setVisibility(View.GONE);
                        // c is created once per view and reused across selections. Each case
                        // overwrites only the fields it sets; this case first resets it to the
                        // current time.
                        c.setTimeInMillis(System.currentTimeMillis());
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        // Midnight of today at +05:30, in seconds. At 09:20 the range [mid, now]
                        // spans 33,600 seconds.
                        long mid = c.getTimeInMillis() / 1000;
                        startdate = String.valueOf(mid);
                        enddate = String.valueOf(now);
                        Log.d("jdjdjdj", sly.format(mid * 1000L));

                        break;
                    case R.id.tweek:
                        searchbtn.setVisibility(View.VISIBLE);
                        tWeek.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_50)));
                        tWeek.setTextAppearance(context, R.style.Materialbuttonnormal);
                        tToday.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        tToday.setTextAppearance(context, R.style.Materialbuttontoggle);
                        tCust.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        tCust.setTextAppearance(context, R.style.Materialbuttontoggle);
                        customdatelay.setVisibility(View.GONE);
                        // Setting DAY_OF_WEEK moves c to the Sunday of the week it currently
                        // holds. Which Sunday that is depends on the calendar's first-day-of-week
                        // setting. The time fields then put it at 00:00:00.
                        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        long wstart = c.getTimeInMillis() / 1000;
                        Log.d("jdjdjdj", sly.format(wstart * 1000L));
                        startdate = String.valueOf(wstart);
                        enddate = String.valueOf(now);
                        break;
                    case R.id.tcust:
                        // The range is still unknown here. startdate and enddate keep their
                        // previous values until the pickers set new ones.
                        searchbtn.setVisibility(View.GONE);
                        tCust.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue_50)));
                        tCust.setTextAppearance(context, R.style.Materialbuttonnormal);
                        tToday.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        tToday.setTextAppearance(context, R.style.Materialbuttontoggle);
                        tWeek.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        tWeek.setTextAppearance(context, R.style.Materialbuttontoggle);
                        customdatelay.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Each tap opens a From picker and a To picker. The To picker sets enddate and the label;
        // the From picker sets startdate.
        customdatelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both pickers open on today's date as read from this fresh calendar.
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                // Built by both callbacks: From appends "ddMMM to " and To appends "ddMMM", so
                // picking the 3rd then the 9th of one month gives a label like "03Jan to 09Jan". A
                // new builder per tap keeps earlier picks out of the label.
                StringBuilder d1 = new StringBuilder();
                // Held in a one-element array so the inner listeners can change it. Cancelling
                // either picker sets it false, so the label is not updated and search stays
                // hidden.
                final boolean[] state = {true};
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(root.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1. The "dd/MM/yyyy"
                        // parser also accepts the one-digit day and month this produces.
                        String date = String.format("%d/%d/%d", dayOfMonth, month + 1, year);
                        SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        try {
                            Date c1 = sdfTime.parse(date);
                            // end of the chosen day
                            enddate = String.valueOf(((c1.getTime()) / 1000) + 86399);
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMM", Locale.ENGLISH);
                            d1.append(sdf.format(c1));
                            TextView tcustomdate = root.findViewById(R.id.tcustomdatetext);

                            // Only when neither picker was cancelled does the label update and
                            // search become available.
                            if (state[0]) {
                                tcustomdate.setText(String.valueOf(d1));
                                searchbtn.setVisibility(View.VISIBLE);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);
                // The To picker is shown first. The From picker shown next appears above it, so
                // the user answers From first.
                datePickerDialog1.setTitle("To");
                datePickerDialog1.show();

                DatePickerDialog datePickerDialog = new DatePickerDialog(root.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String date = String.format("%d/%d/%d", dayOfMonth, month + 1, year);
                        // Uses the default locale and zone, so startdate is midnight of the From
                        // day in the device's zone.
                        SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date c1 = sdfTime.parse(date);
                            startdate = String.valueOf(((c1.getTime()) / 1000));
                            Log.d("kkk", date + " " + startdate);
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMM");
                            d1.append(sdf.format(c1));
                            d1.append(" to ");
                            Log.d("kkk", String.valueOf(d1));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);


                datePickerDialog.setTitle("From");
                datePickerDialog.show();
                // Cancelling either dialog hides search, so an incomplete custom range cannot be
                // searched.
                datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        state[0] = false;
                        searchbtn.setVisibility(View.GONE);
                    }
                });
                datePickerDialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        state[0] = false;
                        searchbtn.setVisibility(View.GONE);

                    }
                });
            }
        });

        new HashMap<>();

        // This is the same view as searchbtn above (R.id.searchtrip). The click runs the query for
        // the current fields.
        MaterialButton searchtrip = root.findViewById(R.id.searchtrip);


        // Runs a fetch for whatever mobile, range, name and trip type are current.
        searchtrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides any earlier "no trips" message before the new request.
                LinearLayout llay = root.findViewById(R.id.messagelay);
                llay.setVisibility(View.GONE);

                ConnectivityManager cm =
                        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // No active network, or one that is not connected, counts as offline.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                if (isConnected == true) {
                    Log.d("MMM1", startdate + " " + enddate + " " + name + " " + mobile);
                    try {
                        getData(mobile, orgphones, startdate, enddate, name);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The no-connection dialog cannot be cancelled or dismissed by an outside
                    // touch. Its dismissal retries getData with the field values current at that
                    // moment.
                    NoConnection n = new NoConnection(getActivity());
                    n.show();
                    n.setCancelable(false);
                    n.setCanceledOnTouchOutside(false);
                    n.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                getData(mobile, orgphones, startdate, enddate, name);
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Initial load: today's trips from midnight to now, fetched at once or after the
        // no-connection dialog is dismissed.
        ConnectivityManager cm =
                (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // Midnight today in the device's default zone; the milliseconds field is not cleared. At
        // 15:40, startdate is that day's 00:00:00 and enddate is the current second.
        final Calendar fc = Calendar.getInstance();
        fc.set(Calendar.HOUR_OF_DAY, 0);
        fc.set(Calendar.MINUTE, 0);
        fc.set(Calendar.SECOND, 0);
        if (isConnected == true) {
            long now = System.currentTimeMillis() / 1000;
            startdate = String.valueOf(fc.getTimeInMillis() / 1000);
            enddate = String.valueOf(now);

            try {
                // mobile and name are still null here, because onItemSelected needs the spinner
                // adapter that DownloadNamesTask sets later on the main thread. With the GPS
                // default, this first query therefore goes to AutotripCall with null mobile and
                // name.
                getData(mobile, orgphones, startdate, enddate, name);

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            long now = System.currentTimeMillis() / 1000;
            startdate = String.valueOf(fc.getTimeInMillis() / 1000);
            enddate = String.valueOf(now);
            NoConnection n = new NoConnection(getActivity());
            n.show();
            n.setCancelable(false);
            n.setCanceledOnTouchOutside(false);
            n.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d("MMM", startdate + " " + enddate + " " + name + " " + mobile);

                    try {
                        getData(mobile, orgphones, startdate, enddate, name);

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        NestedScrollView nestedScrollView;
        nestedScrollView = root.findViewById(R.id.nested_trip_content);

        // Held in an array so the scroll listener can update it. It marks the scroll position
        // where the query box was last hidden or shown.
        final int[] oldY = {0};
        LinearLayout queryBox = root.findViewById(R.id.trip_query_box);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll positions are acted on only while the scroll view has children.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Scrolling more than 300 px down past the mark hides the box. From a mark of
                    // 0, reaching 320 hides it, and the mark becomes the previous position, say
                    // 310.
                    if (scrollY > oldY[0] + 300) {
                        if (queryBox.getVisibility() == View.VISIBLE) {
                            animatebox(1);
                        }
                        oldY[0] = oldScrollY;

                    }
                    // Scrolling more than 300 px up past the mark shows the box again. With a mark
                    // of 310, reaching 9 passes 310 - 300 = 10 and shows it.
                    if (scrollY < oldY[0] - 300) {
                        if (queryBox.getVisibility() == View.GONE) {
                            animatebox(0);
                        }
                        oldY[0] = oldScrollY;

                    }
                }
            }
        });
        return root;
    }

    /**
     * Starts the vehicle list download for the logged-in email. The call returns before the reply
     * arrives, so both log lines print the same isvechicle_available value.
     */
    public void setData() {
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Username = sharedPreferences.getString("UserEmail", "");
        Map<String, String> map = new HashMap<>();
        map.put("email", Username);

        Log.d("$$isvehicle$$", String.valueOf(isvechicle_available));

        // Base address from the ip string resource plus the endpoint name; the same pattern is
        // used in getData.
        String url = getActivity().getString(R.string.ip) + "get_newvehicle_count";
        DownloadNamesTask downloadNames = new DownloadNamesTask(map);
        downloadNames.execute(url);
        Log.d("$$isvehicle$$", String.valueOf(isvechicle_available));


    }

    /**
     * Status 1 slides the query box up by its own height while fading it out over 200 ms. Any
     * other value slides it back to 0 and fades it in.
     */
    private void animatebox(int status) {
        LinearLayout queryBox = (LinearLayout) root.findViewById(R.id.trip_query_box);
        if (status == 1) {
            queryBox.animate()
                    .translationY(-queryBox.getHeight())
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The box becomes GONE only after the animation ends, so the scroll
                            // listener's visibility checks see VISIBLE until then.
                            queryBox.setVisibility(View.GONE);
                            super.onAnimationEnd(animator);
                        }
                    });
        }

        else {
            queryBox.animate()
                    .translationY(0.0f)
                    .alpha(1.0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // VISIBLE is set only when the show animation ends.
                            queryBox.setVisibility(View.VISIBLE);
                            super.onAnimationEnd(animator);
                        }
                    });
        }
    }

    /**
     * Lets callers set the flag passed to the next AutotripCall.
     */
    public void setDecFlag(boolean flag) {
        decflag2 = flag;
    }

    /**
     * trip_type_stat picks the source. GPS queries are handed to AutotripCall and show the auto
     * list. Plan queries start a TripsTask and show the plan list, whose final visibility
     * TripsTask.onPostExecute decides. For plan queries, mobile selects the endpoint: newtrips for
     * one vehicle, trips for all the org phones.
     */
    public void getData(String mobile, String org, String start, String end, String name) throws ExecutionException, InterruptedException {
        Map<String, String> map = new HashMap<>();
        if (trip_type_stat) {
            Log.d("MMM3", start + " " + end + " " + name + " " + mobile);

            // decflag2 is passed before it is set true below, so only the first GPS query gets its
            // initial value.
            AutotripCall autotripclass = new AutotripCall(root, getContext(), requireActivity(), mobile, start, end, name, decflag2,drivers,isvechicle_available);
            Log.d("MMM", start + " " + end + " " + name + " " + mobile);
            autotripclass.setAutoRecycle();
            triprecycle.setVisibility(View.GONE);
            decflag2 = true;
            autotriprecycle.setVisibility(View.VISIBLE);
        } else {
            // Both branches send the phone list under the "org" key. Here it is the single
            // selected mobile; below it is the comma-separated orgphones string.
            if (mobile != null) {
                map.put("org", mobile);
                map.put("start", start);
                map.put("end", end);
                String url = getActivity().getString(R.string.ip) + "newtrips";

                TripsTask triptask = new TripsTask(map, name);
                triptask.execute(url);
            } else {
                map.put("org", org);
                map.put("start", start);
                map.put("end", end);
                String url = getActivity().getString(R.string.ip) + "trips";

                TripsTask triptask = new TripsTask(map, name);
                triptask.execute(url);
            }
            triprecycle.setVisibility(View.VISIBLE);
            autotriprecycle.setVisibility(View.GONE);
        }


    }

    /**
     * Maps the spinner choice to mobile and name; nothing is fetched until the search, the
     * trip-type toggle or a retry calls getData.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int selectno = spin.getSelectedItemPosition();
        TextView mtextview = (TextView) spin.findViewById(R.id.text1);
        if (selectno == 0) {
            mobile = null;
        } else {
            // Position 0 is the "All Vehicles" entry, so position 2 maps to phones[1]. This
            // assumes the orgphones entries are in the same order as the spinner entries after
            // position 0.
            mobile = phones[selectno - 1];
            mtextview.setText(drivers.get(mobile));
        }
        // The full spinner text, such as "All Vehicles (Default)" or "name (vehicle)", which
        // appears in the no-trips message.
        name = spin.getSelectedItem().toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts a plan trip query as JSON and turns the JSON array reply into TripModel rows for the
     * plan list. A progress dialog stays up from onPreExecute until the end of onPostExecute.
     */
    public class TripsTask extends AsyncTask<String, String, String> {
        /**
         * Created with the fragment's context when the task object is constructed, so the fragment
         * must be attached at that point.
         */
        final ProgressDialog dialog = new ProgressDialog(getContext());
        JSONObject postData;
        private String dname;

        private long timenow;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing...");
            dialog.show();
        }

        /**
         * A null map leaves postData, dname and timenow unset, and doInBackground then sends no
         * body.
         */
        public TripsTask(Map<String, String> data, String name) {
            if (data != null) {
                postData = new JSONObject(data);
                dname = name;
                timenow = System.currentTimeMillis() / 1000;
                Log.d("$$isvehicle$$", String.valueOf(isvechicle_available));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is reset before the request, so a failed request leaves it empty.
            triparrayList = new ArrayList<>();
            autotriparrayList.clear();

            try {
                // One JSON POST per task, using the address passed to execute().
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("authorization", authtoken);
                // getOutputStream opens the connection, so the later connect() call has no further
                // effect.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();

                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // this is harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String jsonString = sb.toString();
                return jsonString;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both a malformed URL and an I/O failure return null, which onPostExecute shows as
            // "No trips available".
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String distancetravelled;
            LinearLayout llay = root.findViewById(R.id.messagelay);
            TextView trip_message = (TextView) root.findViewById(R.id.tripmessage);
            // A fresh layout manager is set on both lists on every result.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(TripsFragment.this.getContext());
            triprecycle.setLayoutManager(layoutManager);
            RecyclerView.LayoutManager autoLayoutManager = new LinearLayoutManager(TripsFragment.this.getContext());
            autotriprecycle.setLayoutManager(autoLayoutManager);
            LinearLayout nocarlay = root.findViewById(R.id.nocar);
            Log.d("$$isvehicle$$", String.valueOf(isvechicle_available));
            try {
                if (result == null) {
                    trip_message.setText("No trips available for " + name + " "
                            + (timespan == null ? "" : timespan.toLowerCase()));
                    llay.setVisibility(View.VISIBLE);
                    Log.d("MMM", "No output");
                    nocarlay.setVisibility(View.GONE);
                    triprecycle.setVisibility(View.GONE);
                    autotriprecycle.setVisibility(View.GONE);


                } else {
                    // A reply that is not a JSON array throws JSONException. The catch below then
                    // skips to dismissing the dialog and leaves all views as they were.
                    JSONArray object = new JSONArray(result);
                    // An empty array shows the message layout with whatever text the message view
                    // already holds.
                    if (object.length() == 0) {

                        llay.setVisibility(View.VISIBLE);
                        nocarlay.setVisibility(View.GONE);
                        triprecycle.setVisibility(View.GONE);
                        autotriprecycle.setVisibility(View.GONE);

                    } else {
                        triprecycle.setVisibility(View.VISIBLE);
                        llay.setVisibility(View.GONE);
                        autotriprecycle.setVisibility(View.GONE);
                        nocarlay.setVisibility(View.GONE);

                        for (int i = 0; i < object.length(); i++) {


                            JSONObject jsonObject = object.getJSONObject(i);
                            String id = jsonObject.optString("_id");
                            // These locals shadow the fragment's mobile and startdate fields, so
                            // parsing never changes the user's selection.
                            String mobile = jsonObject.optString("mobile");
                            String vehicleNumber = jsonObject.optString("vehicleNumber");
                            String drivername = drivers.get(String.valueOf(mobile));
                            int startdate = jsonObject.optInt("start_time");
                            // A missing distance_travelled makes optDouble return NaN. NaN is not
                            // equal to 0, so such rows pass the distance check and display "NaN".
                            Double distance = jsonObject.optDouble("distance_travelled");
                            distancetravelled = String.format("%.2f", distance);
                            int endtime = jsonObject.optInt("stop_time");
                            // The multiplication by 1000L runs in long arithmetic: 1,700,000,000 ×
                            // 1000 would overflow an int but fits in a long.
                            Date starttime = new Date(startdate * 1000L);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                            String startdatestring = sdf.format(starttime);
                            Date stoptime = new Date(endtime * 1000L);
                            SimpleDateFormat edf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
                            String stopdatestring = edf.format(stoptime);
                            String ttime = getStartTime(Long.valueOf(startdate));
                            String status = jsonObject.optString("type");
                            // getString throws when the key is absent. One row without
                            // start_location or stop_location stops the whole loop before the
                            // adapter is set.
                            String start_location = jsonObject.getString("start_location");
                            String stop_location = jsonObject.getString("stop_location");
                            String fuel_used = String.format("%.2f", jsonObject.optDouble("total_fuel_used"));
                            // Rounded up to a whole score, so 72.1 becomes 73 and 72.0 stays 72.
                            double carxscore=Double.valueOf(jsonObject.optDouble("carx_score"));
                            carxscore=Math.ceil(carxscore);
                            int carxScore = (int)(carxscore);
                            int speScore = jsonObject.optInt("speed_score");
                            int conScore = jsonObject.optInt("control_score");
                            int focusscore = jsonObject.optInt("focus_score");

                            // trips without distance are skipped
                            if (distance != 0) {
                                TripModel obj = new TripModel();
                                obj.setID(id);
                                obj.setName(drivername);
                                obj.setMobile(mobile);
                                obj.setVehicle(vehicleNumber);
                                obj.setStartTime(startdatestring);
                                obj.setTime(ttime);
                                obj.setEndTime(stopdatestring);
                                obj.setDistance(distancetravelled);
                                obj.setStatus(status);
                                obj.setStartLoc(start_location);
                                obj.setStopLoc(stop_location);
                                obj.setFuelUsed(fuel_used);
                                obj.setCarxScore(carxScore);
                                obj.setConScore(conScore);
                                obj.setSpeScore(speScore);
                                obj.setFocusScore(focusscore);
                                obj.setTripType("plan");
                                // Rows with an empty mobile are dropped even when their distance
                                // is non-zero.
                                if (!mobile.equals("")) {
                                    triparrayList.add(obj);
                                }
                            }


                        }

                        // A new adapter is built over the filtered list on every successful parse.
                        TripCustomAdapter adapter = new TripCustomAdapter(getContext(), triparrayList);
                        triprecycle.setAdapter(adapter);
                        if (!decflag1) {
                            triprecycle.setHasFixedSize(true);
                            decflag1 = true;
                        }

                        // If every row was filtered out, the outcome depends on the vehicle flag:
                        // "No trip history available." when vehicles exist, otherwise the no-car
                        // layout.
                        if (triparrayList.size() == 0) {
                            if(isvechicle_available) {
                                trip_message.setText("No trip history available.");
                                llay.setVisibility(View.VISIBLE);
                                nocarlay.setVisibility(View.GONE);

                            }
                            else{
                                llay.setVisibility(View.GONE);
                                nocarlay.setVisibility(View.VISIBLE);
                            }

                            triprecycle.setVisibility(View.GONE);
                            autotriprecycle.setVisibility(View.GONE);

                        }


                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after JSON errors too, so the progress dialog closes whenever the reply is
            // null, empty, malformed or parsed.
            dialog.dismiss();

        }

        /**
         * Takes Unix seconds and returns "Today at", "Yesterday at" or "2 Days ago at" plus "hh:mm
         * a" when the trip falls in the current month and year. Any other trip gets the full "dd
         * MMM yyyy hh:mm a" date.
         */
        private String getStartTime(long dateinUnix) {
            long unixSeconds = dateinUnix * 1000L;
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(unixSeconds);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mMonth = c.get(Calendar.MONTH);
            int mYear = c.get(Calendar.YEAR);
            // Overwrites the field, which the constructor set in seconds, with milliseconds.
            timenow = System.currentTimeMillis();
            c.setTimeInMillis(timenow);
            int tDay = c.get(Calendar.DAY_OF_MONTH);
            int tMonth = c.get(Calendar.MONTH);
            int tYear = c.get(Calendar.YEAR);
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String tripTime = sdfTime.format(unixSeconds);
            String finalTime = sdfDate.format(unixSeconds);
            // Only the day of the month is compared. A trip on the 14th seen on the 16th gives "2
            // Days ago at …". A trip on the 31st seen on the 1st of the next month differs in
            // month and so gets the full date.
            if (mYear == tYear && mMonth == tMonth && (tDay - mDay) == 2) {
                finalTime = "2 Days ago at " + tripTime;
            } else if (mYear == tYear && mMonth == tMonth && (tDay - mDay) == 1) {
                finalTime = "Yesterday at " + tripTime;

            } else if (mYear == tYear && mMonth == tMonth && (tDay - mDay) == 0) {
                finalTime = "Today at " + tripTime;

            }
            return finalTime;
        }
    }

    /**
     * Posts the user's email and builds the vehicle spinner from the JSON array reply. It also
     * fills drivers and sets isvechicle_available and the no-car layout.
     */
    public class DownloadNamesTask extends AsyncTask<String, String, String> {
        JSONObject postData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        /**
         * With a null map, postData stays null and no request body is sent.
         */
        public DownloadNamesTask(Map<String, String> data) {
            if (data != null) {
                postData = new JSONObject(data);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("authorization", authtoken);
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();

                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String jsonString = sb.toString();
                return jsonString;
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // No reply counts as no vehicles: the flag goes false, the no-car layout shows and
                // the spinner gets only the "No Vehicles " entry.
                if (result == null) {
                    namelist = new ArrayList<String>();
                    namelist.add(0, "No Vehicles ");
                    isvechicle_available = false;
                    namelist.add(0, "No Vehicles ");
                    LinearLayout nocarlay = root.findViewById(R.id.nocar);
                    nocarlay.setVisibility(View.VISIBLE);

                } else {
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array is handled the same way as no reply.
                    if (jsonArray.length() == 0) {
                        namelist = new ArrayList<String>();
                        isvechicle_available = false;
                        namelist.add(0, "No Vehicles ");
                        LinearLayout nocarlay = root.findViewById(R.id.nocar);
                        nocarlay.setVisibility(View.VISIBLE);
                    } else {
                        LinearLayout nocarlay = root.findViewById(R.id.nocar);
                        nocarlay.setVisibility(View.GONE);
                        isvechicle_available = true;
                        namelist = new ArrayList<String>();

                        // Position 0 is the all-vehicles entry, which onItemSelected maps to a
                        // null mobile. Each vehicle then adds one entry in array order.
                        namelist.add(0, "All Vehicles (Default)");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String name = jsonObject.optString("name");
                            String mobile = jsonObject.optString("mobile");
                            String vehicle = jsonObject.optString("vehicle");


                            // A repeated mobile overwrites the earlier name in the map, but both
                            // spinner entries remain.
                            drivers.put(String.valueOf(mobile), name);

                            namelist.add(name + " (" + vehicle + ")");

                        }
                    }
                }
                // Setting the adapter is what makes the spinner selectable; until then
                // onItemSelected cannot run, and mobile and name stay null.
                ArrayAdapter aa = new ArrayAdapter<String>(root.getContext(), R.layout.spinner_item, namelist);
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spin.setAdapter(aa);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
