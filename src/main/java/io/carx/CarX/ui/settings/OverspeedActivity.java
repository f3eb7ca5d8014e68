/*
 * Lists the account's vehicles reported for overspeeding, fetched through the shared Retrofit
 * client. initComponent reads the email, auth token and account key from the "IDvalue"
 * preferences, wires the back button and calls setData. setData enqueues
 * getoverspeedvehicles(acckey) on a client built with the token. The callback either fills the
 * overspeed_recycle list with an OverspeedAdapter or swaps the scroll view for the dataFailure
 * layout. A network failure also opens a ServerIssueDialog carrying the email and the error text.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.Tools;
import io.carx.CarX.firebase.ferror_model;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OverspeedActivity extends AppCompatActivity {
    Activity activity;
    /**
     * sessionId holds the stored user email and is used only to tag error reports.
     */
    String sessionId,token, acckey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overspeed);
        activity = this;
        Tools.getInternetState(this);
        Objects.requireNonNull(getSupportActionBar()).hide();
        initComponent();
    }

    private void initComponent() {
        SharedPreferences sh = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        sessionId = sh.getString("UserEmail", "");
        token = sh.getString("AuthToken", "");
        acckey = sh.getString("acckey","");
        findViewById(R.id.backbutton).setOnClickListener(View -> onBackPressed());
        setData();
    }

    private void setData() {
        Log.e("overspeed call","in set data");

        // The token goes to Retro.getLocalClient, and the request itself carries only acckey.
        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        ScrollView content_scroll=findViewById(R.id.content_scroll);
        LinearLayout datafailure=findViewById(R.id.dataFailure);


        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so the views are changed directly inside them.
        apiInterface.getoverspeedvehicles(acckey).enqueue(new Callback<overspeed_resp_model>() {
            @Override
            public void onResponse(@NonNull Call<overspeed_resp_model> call, @NonNull Response<overspeed_resp_model> response) {
                // A body whose status is anything other than "success" skips the list entirely.
                if(response.body()!=null  &&  response.body().getStatus().equals("success")){
                    try {


                        Log.e("overspeed call"," "+response.body().toString());

                        // If output is null, size() throws, and the catch below turns that into
                        // the failure layout.
                        ArrayList<overspeed_model> speed_vehicles = response.body().getData().getOutput();

                        if (speed_vehicles.size() == 0) {
                            Log.e("overspeed","im in array 0");
                            content_scroll.setVisibility(View.GONE);
                            datafailure.setVisibility(View.VISIBLE);
                        } else {
                            Log.e("overspeed","array is not 0");
                            content_scroll.setVisibility(View.VISIBLE);
                            datafailure.setVisibility(View.GONE);

                            // The layout manager and adapter are set on every successful response,
                            // replacing any earlier list.
                            RecyclerView overspeed_recycle = findViewById(R.id.overspeed_recycle);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                            overspeed_recycle.setLayoutManager(linearLayoutManager);

                            // The adapter receives the full list from the server, and no filtering
                            // happens here.
                            OverspeedAdapter adapter = new OverspeedAdapter(activity.getApplicationContext(), speed_vehicles,activity);
                            overspeed_recycle.setAdapter(adapter);

                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("@#Exception setdata"," " +e);
                        content_scroll.setVisibility(View.GONE);
                        datafailure.setVisibility(View.VISIBLE);
                    }
                } else if(response.isSuccessful() && "Unauthorized token".equals(response.body().getMessage())){
                    // Show the no data container and send the user to sign in again
                    content_scroll.setVisibility(View.GONE);
                    datafailure.setVisibility(View.VISIBLE);
                    // Sign-in opens above this activity, which stays in the back stack.
                    openSignin();
                }

            }
            @Override
            public void onFailure(@NonNull Call<overspeed_resp_model> call, @NonNull Throwable t) {
                // Retrofit calls onFailure when no usable reply was obtained, so the failure
                // layout replaces the list.
                content_scroll.setVisibility(View.GONE);
                datafailure.setVisibility(View.VISIBLE);
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                try{

                    // Any exception while building or showing the error dialog is only logged and
                    // is not rethrown.
                    ferror_model error=new ferror_model();
                    error.setEmail(sessionId);
                    String e=t.toString();
                    error.setError(e);
                    new ServerIssueDialog( activity,error).show();
                }catch (Exception e){
                    Log.e("exception",Objects.requireNonNull(e.getMessage()));
                }

            }
        });


    }


    public void openSignin(){
        Intent signin = new Intent(activity, Signin.class);
        startActivity(signin);
    }
    public void showdialog(){
        // This builds the platform AlertDialog as a non-cancelable prompt. Its retry button reruns
        // initComponent, which re-reads preferences, rewires the back button and sends the request
        // again.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        builder.setMessage(activity.getResources().getString(activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));
        builder.setCancelable(false);




        builder.setPositiveButton(
                "CHECK NOW",
                (dialog, id) -> {
                    dialog.dismiss();
                   initComponent();

                });

        builder.setNegativeButton(
                "EXIT",
                (dialog, id) -> {
                    dialog.dismiss();
                    activity.finish();
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }


}
