/*
 * Fetches the user's licences from the server and sorts each entry by its AMC expiry into active,
 * about-to-expire and expired sections, each shown in its own RecyclerView. onCreateView inflates
 * the layout and stores root and context, and setlicence relies on both for every view lookup and
 * dialog. setlicence reads the email, auth token and account key from the "IDvalue" preferences
 * and shows a progress dialog. It then enqueues a Retrofit call whose callback fills the sections,
 * or dismisses the dialog and shows a timeout or server-issue dialog carrying the email and error
 * text.
 */
package io.carx.CarX.ui.MyLicence;

import android.annotation.SuppressLint;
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

public class AMCfragment extends Fragment {
    private View root;
    /**
     * Section containers and their lists are assigned in setlicence, not in onCreateView; Noamc is
     * made visible only when all three lists come out empty.
     */
    public LinearLayout Noamc, activeLayout, expiredLayout, aboutToeExpireLayout;
    public RecyclerView activeRv, expiredRv, aboutToExpireRv;

    /**
     * Comes from the inflated root and is later cast to Activity for the error dialogs, so the
     * fragment must be hosted in an Activity.
     */
    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be set before initComponent runs, because setlicence resolves every view
        // through it.
        root = inflater.inflate(R.layout.fragment_a_m_cfragment, container, false);
        context = root.getContext();
        initComponent();
        return root;
    }

    private void initComponent() {
        setlicence();
    }

public void setlicence(){
    // Missing keys default to an empty string, and the request is still sent with those empty
    // values.
    SharedPreferences preferences=requireActivity().getSharedPreferences("IDvalue",Context.MODE_PRIVATE);
    final String email = preferences.getString("UserEmail","");

    SharedPreferences preference=requireActivity().getSharedPreferences("IDvalue",Context.MODE_PRIVATE);
    String   auth_token = preference.getString("AuthToken","");
    String   acc_key = preference.getString("acckey","");

    // Current time in Unix seconds, sent as the second request parameter.
    long unixTime = System.currentTimeMillis()/1000L;

    // show progress box

    @SuppressLint("InflateParams") View dialoglayout = getLayoutInflater().inflate(R.layout.new_progressbar, null);

    // Views are looked up on every setlicence call, so the fields always point at the current
    // root.
    activeLayout = (LinearLayout)root.findViewById(R.id.activeLayout);
    expiredLayout = (LinearLayout)root.findViewById(R.id.expiredLayout);
    aboutToeExpireLayout = (LinearLayout)root.findViewById(R.id.aboutToExpireLayout);
    Noamc = (LinearLayout)root.findViewById(R.id.Noamc);
    activeRv = (RecyclerView) root.findViewById(R.id.activeRv);
    expiredRv = (RecyclerView) root.findViewById(R.id.expiredRv);
    aboutToExpireRv = (RecyclerView) root.findViewById(R.id.aboutToExpireRv);

    // Every outcome of the callback dismisses this dialog before showing results or an error.
    AlertDialog.Builder alert_dialogue = new AlertDialog.Builder(context);
    alert_dialogue.setView(dialoglayout);
    AlertDialog dialog = alert_dialogue.create();
    dialog.setMessage(getString(R.string.licfrg_srclic));
    dialog.show();

    // network operation start
    Retro.getLocalClient(auth_token).create(APIInterface.class).getlicence2(acc_key,String.valueOf(unixTime)).enqueue(
            new Callback<license_resp_model>() {
                @Override
                public void onResponse(Call<license_resp_model> call, Response<license_resp_model> response) {

                    // Retrofit leaves body() null for non-2xx responses, so HTTP errors land here
                    // and show the timeout dialog rather than the server-issue one.
                    if(response.body()==null){
                        if((dialog!=null && dialog.isShowing())) {
                            dialog.dismiss();
                        }

                            ferror_model firebase_update_error = new ferror_model();
                            firebase_update_error.setEmail(email);
                            firebase_update_error.setError("set licence responds null");
                            ServerTimeoutDialog serverTimeoutDialog = new ServerTimeoutDialog((Activity) context,firebase_update_error);
                            serverTimeoutDialog.show();

                    }
                    else{
                        if(response.body().getStatus().equals("success")) {

                            try {
                                // Any exception from here to the end of sorting and binding goes
                                // to the catch below, which only logs and dismisses the dialog,
                                // leaving every section hidden.
                                ArrayList<LicenseModel> list = response.body().getData().getOutput();
                                ArrayList<LicenseModel> expiredRvList = new ArrayList<LicenseModel>() ;
                                ArrayList<LicenseModel> activeRvList = new ArrayList<LicenseModel>() ;
                                ArrayList<LicenseModel> aboutToeExpireRvlist = new ArrayList<LicenseModel>() ;

                                // Taken at response time, not request time; both expiries are
                                // compared against it in Unix seconds.
                                long currentTime = System.currentTimeMillis()/1000L;
                                for(LicenseModel m : list){

                                    long amcexp =  m.getAmc_exp();

                                    long licexp =  m.getLic_exp();

                                    // skip entries without an AMC expiry
                                    if(!String.valueOf(m.getAmc_exp()).equals("") && m.getAmc_exp()!=0) {

                                        // When the AMC ends together with the licence, the entry
                                        // goes into none of the three lists.
                                        if(amcexp==licexp){
                                            // AMC expires with the licence: not listed
                                        }
                                        else {
                                            // AMC active for more than 29 days
                                            if (amcexp > currentTime && amcexp > currentTime + (29 * 24 * 3600)) {
                                                m.setStatus("amcActive");
                                                activeRvList.add(m);
                                            }

                                            // AMC expired while the licence is still valid
                                            else if (licexp > currentTime && amcexp < currentTime) {
                                                m.setStatus("amcExpired");
                                                expiredRvList.add(m);
                                            }
                                            // AMC about to expire within 29 days
                                            else if (licexp > currentTime + (29 * 24 * 3600) && amcexp > currentTime && amcexp < currentTime + (29 * 24 * 3600)) {
                                                m.setStatus("amcAboutTo");
                                                aboutToeExpireRvlist.add(m);
                                            }
                                        }

                                    }
                                }

                                // configure active recycler
                                if(activeRvList.size()>0) {

                                    // Exactly one entry switches the heading to its singular
                                    // string; otherwise the layout's own text stays.
                                    if(activeRvList.size()==1) {
                                        TextView head =(TextView) root.findViewById(R.id.tv1);
                                        head.setText(getString(R.string.amcfrg_amcact1));
                                    }
                                    // Each section is shown only when its list has entries, and it
                                    // gets its own layout manager and adapter.
                                    activeLayout.setVisibility(View.VISIBLE);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager((getContext()));
                                    activeRv.setLayoutManager(layoutManager);
                                    RecyclerView.Adapter adapter = new licenceadapter(context,activeRvList);
                                    activeRv.setAdapter(adapter);
                                }

                                // configure abouttoexpire
                                if(aboutToeExpireRvlist.size()>0) {

                                    if(aboutToeExpireRvlist.size()==1) {
                                        TextView head =(TextView) root.findViewById(R.id.tv2);
                                        head.setText(getString(R.string.amcfrg_amcabtexp1));
                                    }
                                    aboutToeExpireLayout.setVisibility(View.VISIBLE);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager((getContext()));
                                    aboutToExpireRv.setLayoutManager(layoutManager);
                                    RecyclerView.Adapter adapter = new licenceadapter(context,aboutToeExpireRvlist);
                                    aboutToExpireRv.setAdapter(adapter);
                                }

                                // configure expiredLayout
                                if(expiredRvList.size()>0) {

                                    if(expiredRvList.size()==1) {
                                        TextView head =(TextView) root.findViewById(R.id.tv3);
                                        head.setText(getString(R.string.amcfrg_amcexp1));
                                    }
                                    expiredLayout.setVisibility(View.VISIBLE);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager((getContext()));
                                    expiredRv.setLayoutManager(layoutManager);
                                    RecyclerView.Adapter adapter = new licenceadapter(context,expiredRvList);
                                    expiredRv.setAdapter(adapter);
                                }

                                // Also reached when the server returns an empty list or every
                                // entry was filtered out.
                                if(activeRvList.size()==0 && aboutToeExpireRvlist.size()==0 && expiredRvList.size()==0){
                                    Noamc.setVisibility(View.VISIBLE);
                                }
                                // The dialog is dismissed only after all three sections are bound.
                                if((dialog!=null && dialog.isShowing())) {
                                    dialog.dismiss();
                                }

                            }
                            catch (Exception e){
                                Log.e("Exception",e.toString());
                                if((dialog!=null && dialog.isShowing())) {
                                    dialog.dismiss();
                                }
                            }

                        }else if(response.body()!=null && "Unauthorized token".equals(response.body().getMessage())){

                            if((dialog!=null && dialog.isShowing())) {
                                dialog.dismiss();
                            }
                        }
                        else {

                            // Any other status shows a server-issue dialog carrying the HTTP
                            // reason phrase from response.message().
                            try {
                                if((dialog!=null && dialog.isShowing())) {
                                    dialog.dismiss();
                                }
                                ferror_model firebase_update_error = new ferror_model();
                                firebase_update_error.setEmail(email);
                                firebase_update_error.setError(response.message());
                                ServerIssueDialog serverIssueDialog = new ServerIssueDialog((Activity) context,firebase_update_error);
                                serverIssueDialog.show();

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<license_resp_model> call, Throwable t) {
                    // Network failures and conversion errors end here and report t.toString() in a
                    // server-issue dialog.
                    Log.e("@@REsponse@@", "here2 "+t );
                    if((dialog!=null && dialog.isShowing())) {
                        dialog.dismiss();
                    }
                    ferror_model firebase_update_error = new ferror_model();
                    firebase_update_error.setEmail(email);
                    firebase_update_error.setError(t.toString());
                    ServerIssueDialog serverIssueDialog = new ServerIssueDialog((Activity) context,firebase_update_error);
                    serverIssueDialog.show();
                }
            }
    );

}

}
