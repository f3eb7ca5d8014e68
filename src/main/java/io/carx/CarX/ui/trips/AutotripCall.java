/*
 * Fetches automatically recorded trips for a date range from a server and shows them in a
 * RecyclerView, falling back to a message panel when there are none. The constructor reads the
 * user's session values from the "IDvalue" shared preferences and looks up the list and message
 * views inside the given root view. getTripdata enqueues a Retrofit request, keeps a progress
 * dialog up until a response or failure arrives, then fills the list or routes to the sign-in
 * screen or an error dialog. setAutoRecycle separately checks connectivity and assembles request
 * fields.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.NoConnection;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ServerIssueDialog;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import retrofit2.Callback;
import retrofit2.Response;

class AutotripCall {
    private TextView message;
    private RecyclerView autotriprecycle;
    /**
     * Created empty in the constructor; the trips that are displayed come straight from each
     * response instead.
     */
    private ArrayList<TripModel> autotriparrayList;
    private boolean isvehicle;
    private String name;
    private String sessionId;
    private String orgphones;
    /**
     * The organisation phone string split on commas, so "a,b" gives two entries.
     */
    private String [] phones;
    private String driver;
    private String timespan;
    private Context cont;
    private Activity activity;
    private View root;
    private String startdate;
    private boolean decflag;
    private String enddate;
    private String token;
    private HashMap<String,String> drivers;
    private boolean adapterstatus;
    private String mobile;

    /**
     * The root view must contain the autotripslistView and tripmessage views, or the lookups below
     * leave those fields null. The raw HashMap of drivers is stored unchecked.
     */
    public AutotripCall(View root, Context cont, FragmentActivity activity, String mobile, String start, String end, String name, boolean decflag, HashMap drivers, boolean isvehicle) {
        sessionId=activity.getSharedPreferences("IDvalue",Context.MODE_PRIVATE).getString("UserEmail","");
        orgphones=activity.getSharedPreferences("IDvalue",Context.MODE_PRIVATE).getString("orgphones","");
        phones=orgphones.split(",");
        this.cont=cont;
        this.root=root;
        this.name=name;
        this.activity=activity;
        this.mobile=mobile;
        this.startdate=start;
        this.decflag=decflag;
        this.enddate = end;
        this.isvehicle=isvehicle;
        this.adapterstatus=false;
        HomeFragment homeFragment=new HomeFragment();
        this.drivers=drivers;
        this.autotriprecycle=root.findViewById(R.id.autotripslistView);
        autotriparrayList=new ArrayList<>();
        message=root.findViewById(R.id.tripmessage);
    }


    /**
     * The "org" field is the given mobile when it is non-null, otherwise the full comma-joined
     * orgphones string. Start and end come from the constructor values. The returned flag is the
     * decflag given to the constructor, unchanged by this method.
     */
    public boolean setAutoRecycle() throws ExecutionException, InterruptedException {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activenet = connectivityManager.getActiveNetworkInfo();
        Map postData=new HashMap();
        // Both conditions are needed: getActiveNetworkInfo returns null when there is no active
        // network, and a network can exist without being connected.
        if (activenet != null && activenet.isConnected()) {

            Log.d("MMM",startdate+" "+enddate+" "+name+" "+mobile);
            if(mobile!=null)
            {
                postData.put("org", mobile);
                postData.put("start", startdate);
                postData.put("end", enddate);
                activity.getString(R.string.ip);
            }
            else{
                Log.d("mmmmmmm",orgphones);
                postData.put("org", orgphones);
                postData.put("start", startdate);
                postData.put("end", enddate);
                activity.getString(R.string.ip);
            }

        } else {

                // Without a network, a dialog the user cannot cancel or tap away is shown, and the
                // same fields are filled only after it is dismissed.
                NoConnection noConnection = new NoConnection(activity);
                noConnection.show();
                noConnection.setCancelable(false);
                noConnection.setCanceledOnTouchOutside(false);
                // Rebuild the request data once the no-connection dialog is closed
                noConnection.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Log.d("MMM",startdate+" "+enddate+" "+name+" "+mobile);
                        if(mobile!=null)
                        {
                            postData.put("org", mobile);
                            postData.put("start", startdate);
                            postData.put("end", enddate);
                            activity.getString(R.string.ip);
                        }
                        else{
                           postData.put("org", orgphones);
                            postData.put("start", startdate);
                            postData.put("end", enddate);
                            activity.getString(R.string.ip);
                        }

                    }
                });

        }

        // This returns straight away, even while the no-connection dialog is still waiting to be
        // dismissed.
        return decflag;
    }

    /**
     * The mobile, start and end parameters hide the fields of the same names, so the request uses
     * the arguments. The empty-list message still uses the name, timespan and isvehicle fields.
     */
    public void getTripdata( String url,String mobile, String start, String end,String token)
    {

        // The dialog is dismissed first thing in both onResponse and onFailure, so it closes on
        // every outcome.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.show();

        APIInterface apiService = Retro.getLocalClient(url).create(APIInterface.class);
        retrofit2.Call<trip_resp_model> call = apiService.getAutoTrips(mobile,start,end,token);
        call.enqueue(new Callback<trip_resp_model>() {
            @Override
            public void onResponse(retrofit2.Call<trip_resp_model> call, Response<trip_resp_model> response) {
               // Retrofit gives a null body for non-2xx responses, and this code treats that as a
               // lost session by sending the user to sign in.
               if(dialog.isShowing())
                    dialog.dismiss();
                if(response.body()==null){
                    openSignin();
                }
                else if(response.body().getStatus().toString().equals("success")) {
                    try {

                        // Any exception in this block, such as a null getData(), is only logged,
                        // so the views keep their previous state.
                        ArrayList<TripModel> arrayList = response.body().getData().getOutput();
                        LinearLayout linearLayout=root.findViewById(R.id.messagelay);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(cont);
                        autotriprecycle.setLayoutManager(linearLayoutManager);
                        linearLayout.setVisibility(View.GONE);
                        // A null list and an empty list are handled the same way, with the message
                        // shown and the list hidden.
                        if (arrayList != null && arrayList.size() > 0) {
                            linearLayout.setVisibility(View.GONE);
                            autotriprecycle.setAdapter(new TripCustomAdapter(cont, arrayList));
                        } else {
                            // For example, name "Car1" and timespan "Today" give "No trips
                            // available for Car1 today".
                            message.setText(String.format("No trips available for %s %s", name,timespan.toLowerCase()));
                            // When showing a vehicle, the message layout stays hidden even though
                            // the text is set and made visible.
                            if(isvehicle)
                                linearLayout.setVisibility(View.GONE);
                            else {linearLayout.setVisibility(View.VISIBLE); }

                            message.setVisibility(View.VISIBLE);
                            autotriprecycle.setVisibility(View.GONE);
                            Log.d("MMM", "No output");
                        }
                        if(dialog.isShowing())
                            dialog.dismiss();
                    } catch (Exception e) {
                        Log.e("@#Exception", " " + e.toString());
                    }
                }
                else{
                    // The exact server message "Unauthorized token" sends the user to sign in; any
                    // other non-success status gets the generic error dialog.
                    if(response.body()!=null && "Unauthorized token".equals(response.body().getMessage())){
                        openSignin();
                    }
                    else{
                        Log.e("@@REsponse@@", "zero vech data");
                        showdialog();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<trip_resp_model> call, Throwable t) {
                    // String.valueOf keeps the log call working when the throwable has a null
                    // message.
                    Log.e("@@REsponse@@", String.valueOf(t.getMessage()));

                if(dialog.isShowing())
                    dialog.dismiss();
                // Network or parsing failures show a separate server-issue dialog instead of the
                // alert from showdialog.
                ServerIssueDialog dialog1 = new ServerIssueDialog(activity);
                dialog1.show();

            }
        });

    }



    /**
     * Starts the sign-in screen on top of the current activity without finishing it.
     */
    public void openSignin(){
        Intent intent=new Intent(activity, Signin.class);
        activity.startActivity(intent);
    }
    public void showdialog(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("Message");
        // The text is looked up by the resource name "went_wrong" at runtime, so a missing
        // resource fails here, not at build time.
        alertDialog.setMessage(activity.getResources().getString(activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));
        alertDialog.setCancelable(false);
        // The user must press a button to close the dialog. CHECK NOW only closes it, leaving the
        // screen as it was.
        alertDialog.setPositiveButton("CHECK NOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,final int which) {
                        dialog.dismiss();
                    }
                });

        // EXIT closes the dialog and finishes the hosting activity.
        alertDialog.setNegativeButton("EXIT",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,final int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        final AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
