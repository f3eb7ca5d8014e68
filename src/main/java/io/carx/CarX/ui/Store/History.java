/*
 * Shows the signed-in user's store purchase history in a RecyclerView, switching to a message card
 * when there is nothing to list. Each onStart re-reads the email and token from preferences and
 * makes a Retrofit call behind a loading dialog. The callback sends a null body or an
 * "Unauthorized token" message to the Signin screen, passes a "success" body to a HistoryAdapter,
 * and answers any other reply with a retry/exit alert, while a transport failure opens
 * ServerIssueDialog. FetchTask is a separate AsyncTask path that parses a bare JSON array of items
 * into the same list and card.
 */
package io.carx.CarX.ui.Store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ServerIssueDialog;
import io.carx.CarX.Signin.Signin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class History extends Fragment {
    private Activity activity;
    /**
     * Filled only by FetchTask; the Retrofit path hands its own list straight to the adapter.
     */
    private ArrayList<model_history> history_array;
    private Context context;
    private RecyclerView history_list;

    public static History newInstance() {
        return new History();
    }
    /**
     * The inflated layout, kept for view lookups in callbacks that run after onCreateView.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_history, container, false);
        // context and activity are captured here for the later callbacks and dialogs; both are set
        // before onStart runs initComponent.
        context =root.getContext();
        activity = getActivity();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart reloads history each time the fragment starts again, for example
        // when the user returns from Signin.
        initComponent();
    }

    public void initComponent() {
        history_list = (RecyclerView) root.findViewById(R.id.history_list);
        fetchHistory();
    }
    /**
     * The token goes to Retro.getLocalClient and the email to getStoreHistory; results come back
     * through the enqueue callbacks, which Retrofit runs on the Android main thread.
     */
    public void fetchHistory() {
        SharedPreferences pref = context.getSharedPreferences(  "IDvalue", Context.MODE_PRIVATE);
        String email = pref.getString("UserEmail", "");
        String token = pref.getString("AuthToken", "");
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        // The dialog is final so both callbacks can close it.
        dialog.show();

        APIInterface apiService =
                Retro.getLocalClient(token).create(APIInterface.class);
        Call<store_history_response_model> call = apiService.getStoreHistory(email);
        call.enqueue(new Callback<store_history_response_model>() {
            @Override
            public void onResponse(Call<store_history_response_model> call, Response<store_history_response_model> response) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }

                // Retrofit gives a null body for unsuccessful HTTP statuses or an empty body, and
                // this method then sends the user to Signin.
                if (response.body()==null){
                    openSignin();
                }
                else if (response.body().getStatus().toString().equals("success")) {
                try {

                    ArrayList<model_history> responseModel = response.body().getData().getOutput();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    history_list.setLayoutManager(layoutManager);
                    CardView messagecard = (CardView) root.findViewById(R.id.historymessage);
                    // ntc is the same RecyclerView as history_list, looked up again by id.
                    RecyclerView ntc = (RecyclerView) root.findViewById(R.id.history_list);

                    try {
                        // A missing or empty output list shows the message card instead of the
                        // list.
                        if (responseModel==null||responseModel.isEmpty()||responseModel.size()==0){
                            messagecard.setVisibility(View.VISIBLE);
                            ntc.setVisibility(View.GONE);
                        }
                        else {
                            ntc.setVisibility(View.VISIBLE);
                            messagecard.setVisibility(View.GONE);
                            HistoryAdapter itemAdapter = new HistoryAdapter(context, responseModel, activity);
                            history_list.setAdapter(itemAdapter);
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        messagecard.setVisibility(View.VISIBLE);
                        ntc.setVisibility(View.GONE);
                    }
                    dialog.dismiss();

                }catch (Exception ex){
                    Log.e("Exception",ex.toString());

                }


                } else if (response.body()!=null&&"Unauthorized token".equals(response.body().getMessage())) {
                    openSignin();
                } else {
                    Log.e("@@REsponse@@","zero vech data");
                    // Any other non-success status opens the retry/exit alert.
                    showdialog();
                }
            }

            @Override
            public void onFailure(Call<store_history_response_model> call, Throwable t) {
                Log.e("@@REsponse@@",String.valueOf(t.getMessage()));
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // onFailure covers transport errors such as no connection or an unparseable body;
                // this dialog's buttons only dismiss it or exit.
                ServerIssueDialog cdd=new ServerIssueDialog(activity);
                cdd.show();
            }
        });
    }

    /**
     * Signin is started on top, so this fragment's activity stays on the back stack.
     */
    public void openSignin(){
        Intent intent = new Intent(activity, Signin.class);
        startActivity(intent);
    }
    /**
     * Non-cancelable alert: "CHECK NOW" re-runs the fetch and "EXIT" finishes the host activity.
     */
    public void showdialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Message");
        // the message text is looked up by its resource name
        alert.setMessage(activity.getResources().getString(
                activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));
        alert.setCancelable(false);
        alert.setPositiveButton("CHECK NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // initComponent looks up history_list again and calls fetchHistory, so a retry
                // shows a new loading dialog.
                initComponent();
            }
        });
        alert.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        alert.create().show();
    }
    /**
     * Posts optional JSON with no authorization header and expects a top-level JSON array of items
     * with title, price, time, status, payId and imageid.
     */
    public class FetchTask extends AsyncTask<String, String, String> {
        /**
         * Built from the activity field when the task is constructed, so a FetchTask must only be
         * created after onCreateView has set activity.
         */
        final ProgressDialog dialog = new ProgressDialog(activity);
        JSONObject postData;

        public FetchTask(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String httpUrl = params[0];
            URL url;
            StringBuilder response = null;
            try {
                url = new URL(httpUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                if (this.postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                urlConnection.connect();
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(in);
                response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            history_list.setLayoutManager(layoutManager);
            CardView messagecard = (CardView) root.findViewById(R.id.historymessage);
            RecyclerView ntc = (RecyclerView) root.findViewById(R.id.history_list);

            try {
                // Null means the request failed and an empty string means an empty reply; both
                // show the message card.
                if (results != null && !results.isEmpty()) {
                    Log.d("##STore##", results);
                    // A reply that is a JSON object instead of an array throws JSONException,
                    // which the catch below turns into the message card.
                    JSONArray jsonarray = new JSONArray(results);
                    if (jsonarray.length() == 0) {
                        messagecard.setVisibility(View.VISIBLE);
                        ntc.setVisibility(View.GONE);
                    } else {
                        ntc.setVisibility(View.VISIBLE);
                        messagecard.setVisibility(View.GONE);
                        // A new list per result replaces earlier rows instead of appending to
                        // them.
                        history_array = new ArrayList<model_history>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject obj = jsonarray.getJSONObject(i);
                            // optString returns "" for absent keys, so missing fields become empty
                            // strings, not errors.
                            String item = obj.optString("title");
                            String price = obj.optString("price");
                            String time = obj.optString("time");
                            String status = obj.optString("status");
                            String payid = obj.optString("payId");
                            String imageid = obj.optString("imageid");
                            model_history modelhistory = new model_history();
                            modelhistory.setItem(item);
                            modelhistory.setPrice(price);
                            modelhistory.setTime(time);
                            modelhistory.setStatus(status);
                            modelhistory.setPayid(payid);
                            modelhistory.setImageid(imageid);
                            history_array.add(modelhistory);
                        }

                        HistoryAdapter itemAdapter = new HistoryAdapter(context, history_array, activity);
                        history_list.setAdapter(itemAdapter);
                    }

                } else {
                    messagecard.setVisibility(View.VISIBLE);
                    ntc.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                messagecard.setVisibility(View.VISIBLE);
                ntc.setVisibility(View.GONE);
            }
            // Reached after both the list and fallback paths, since the catch above handles every
            // exception thrown inside the try.
            dialog.dismiss();
        }
    }
}
