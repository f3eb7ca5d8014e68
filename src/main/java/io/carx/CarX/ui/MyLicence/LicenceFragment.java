/*
 * Shows the signed-in user's licences in up to three lists: active, about to expire and expired.
 * It reads the stored email, auth token and account key, shows a progress dialog, and requests the
 * licences through Retrofit with the current Unix time in seconds. The response callback sorts
 * each licence into one bucket and stamps a status string on it. It then reveals the section and
 * builds a RecyclerView adapter for each non-empty bucket, or reveals the no-licence view when all
 * are empty. A null body, a non-success status or a network failure closes the progress dialog and
 * opens an error dialog that carries the user's email.
 */
package io.carx.CarX.ui.MyLicence;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.Dialogs.ServerIssueDialog;
import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.settings.LicenseModel;
import io.carx.CarX.ui.settings.license_resp_model;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LicenceFragment extends Fragment {
    /**
     * Section containers and lists are looked up again from root on each setlicence call, so
     * setlicence must run only after onCreateView has inflated root.
     */
    public LinearLayout Nolicence,expiredLayout,activeLayout,aboutToeExpireLayout ;
    public RecyclerView activeRv,expiredRv,aboutToExpireRv;
    private View root;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_licence,container,false);
        // Kept for the asynchronous callbacks, which use it to build adapters and dialogs after
        // the request returns.
        context = root.getContext();

        initComponent();

        return root;
    }

    private void initComponent() {

        setlicence();
    }


    public void setlicence() {
        // Missing keys fall back to an empty string, and those empty values are sent in the
        // request as they are.
        SharedPreferences prefs = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String useremail = prefs.getString("UserEmail", "");
        String authToken = prefs.getString("AuthToken", "");
        String uid = prefs.getString("acckey", "");
        long curr_time= System.currentTimeMillis()/1000;
        // The progress dialog is dismissed, if still showing, in every branch of both callbacks,
        // so no outcome leaves it on screen.
        View alertLayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        activeLayout=root.findViewById(R.id.activeLayout);
        expiredLayout=root.findViewById(R.id.expiredLayout);
        aboutToeExpireLayout=root.findViewById(R.id.aboutToExpireLayout);
        Nolicence=root.findViewById(R.id.Nolicence);
        activeRv=root.findViewById(R.id.activeRv);
        expiredRv=root.findViewById(R.id.expiredRv);
        aboutToExpireRv=root.findViewById(R.id.aboutToExpireRv);

        // this is set the view from XML inside AlertDialog
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(alertLayout);
        AlertDialog progress = alert.create();
        progress.setMessage(getString(R.string.licfrg_srclic));
        progress.show();

        // enqueue runs the call asynchronously, and Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the callbacks can touch views directly.
        APIInterface apiServiceapi = Retro.getLocalClient(authToken).create(APIInterface.class);
        Call<license_resp_model> call = apiServiceapi.getlicence2(uid, String.valueOf(curr_time));
        call.enqueue(new Callback<license_resp_model>() {
            @Override
            public void onResponse(Call<license_resp_model> call, Response<license_resp_model> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so this branch
                // reports them with a fixed message and does not read the body.
                if(response.body()==null)
                {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                    ferror_model issue= new ferror_model();
                    issue.setEmail(useremail);
                    issue.setError(context.getString(R.string.licfrg_licnull));

                    new ServerTimeoutDialog((Activity) context,issue).show();
                }
               else if (response.body().getStatus().equals("success")) {

                    try{
                        ArrayList<LicenseModel> array = response.body().getData().getOutput();
                        ArrayList<LicenseModel> active= new ArrayList<>();
                        ArrayList<LicenseModel> aboutToExpire=  new ArrayList<>();
                        ArrayList<LicenseModel> expired= new ArrayList<>();
                        // Buckets are judged against the time at which the response arrives, not
                        // the timestamp sent in the request.
                        long time= System.currentTimeMillis()/1000;
                        for(LicenseModel l: array){

                            //29 days
                            long thirtydays=60*60*24*29;
                            long lic_exp= l.getLic_exp();
                            // A missing subscription status is treated as inactive, so the equals
                            // call below cannot throw and the licence is judged by its expiry
                            // time.
                            if(l.getSub_status()==null)
                                l.setSub_status("inactive");
                            // A licence with an active subscription is always listed as active,
                            // whatever its expiry time.
                            if (l.getSub_status().equals("active")) {
                                l.setStatus("licenseActive");
                                active.add(l);
                            }
                            else {
                             // Example with time = 1,000,000: an expiry of 4,000,000 is past
                             // 3,505,600 and is active, 2,000,000 is about to expire, and 900,000
                             // is expired. An expiry exactly equal to time or to time + thirtydays
                             // matches none of the branches and appears in no list.
                             if (lic_exp > time && lic_exp > (time + thirtydays)) {
                                    l.setStatus("licenseActive");
                                    active.add(l);
                                } else if (lic_exp < time) {
                                    l.setStatus("licenseExpired");
                                    expired.add(l);
                                } else if (lic_exp > time && lic_exp < (time + thirtydays)) {
                                    l.setStatus("licenseAboutTo");
                                    aboutToExpire.add(l);
                                }



                            }}

                        // With exactly one licence, the header tv1 is switched to the
                        // licfrg_actlic1 text. The same pattern uses tv2 and tv3 for the other two
                        // sections.
                        if(active.size()>0){
                            if(active.size()==1) {
                                TextView tv = root.findViewById(R.id.tv1);
                                tv.setText(getString(R.string.licfrg_actlic1));
                            }
                            activeLayout.setVisibility(View.VISIBLE);
                            // Each visible list gets its own LinearLayoutManager, because one
                            // layout manager cannot be attached to more than one RecyclerView.
                            LinearLayoutManager layoutManagercat = new LinearLayoutManager(getContext());
                            // set LayoutManager to RecyclerView
                            activeRv.setLayoutManager(layoutManagercat);
                            licenceadapter activeadapter= new licenceadapter(context,active);
                            activeRv.setAdapter(activeadapter);

                        }
                        if(aboutToExpire.size()>0){
                            if(aboutToExpire.size()==1) {
                                TextView tv = root.findViewById(R.id.tv2);
                                tv.setText(getString(R.string.licfrg_licabtexp1));
                            }
                            aboutToeExpireLayout.setVisibility(View.VISIBLE);
                            LinearLayoutManager layoutManagercat = new LinearLayoutManager(getContext());
                            // set LayoutManager to RecyclerView
                            aboutToExpireRv.setLayoutManager(layoutManagercat);
                            licenceadapter abtExpadapter= new licenceadapter(context,aboutToExpire);
                            aboutToExpireRv.setAdapter(abtExpadapter);
                        }
                        if(expired.size()>0){
                            if(expired.size()==1){
                                TextView tv= root.findViewById(R.id.tv3);
                                tv.setText(getString(R.string.licfrg_licexp1));
                            }
                            expiredLayout.setVisibility(View.VISIBLE);
                            LinearLayoutManager layoutManagercat = new LinearLayoutManager(getContext());
                            // set LayoutManager to RecyclerView
                            expiredRv.setLayoutManager(layoutManagercat);
                            licenceadapter abtExpadapter= new licenceadapter(context,expired);
                            expiredRv.setAdapter(abtExpadapter);
                        }
                        // Also covers a successful response whose output list is empty.
                        if(active.size()==0&&aboutToExpire.size()==0&&expired.size()==0){
                            Nolicence.setVisibility(View.VISIBLE);

                        }

                        if (progress.isShowing()) {
                            progress.dismiss();
                        }

                    }catch (Exception e){
                        Log.e("Exception",e.toString());
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }

                }
               else if(response.body()!=null&&"Unauthorized token".equals(response.body().getMessage())){
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
               else{
                    try {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                        ferror_model issue= new ferror_model();
                        issue.setEmail(useremail);
                        issue.setError(response.message());

                        new ServerIssueDialog((Activity) context,issue).show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }

            }
            @Override
            public void onFailure(Call<license_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@","here2 "+ t);
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                ferror_model issue= new ferror_model();
                issue.setEmail(useremail);
                issue.setError(t.toString());

                new ServerIssueDialog((Activity) context,issue).show();

            }

        });


    }



}
