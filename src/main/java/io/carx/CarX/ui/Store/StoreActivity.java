/*
 * A Fragment that loads the store's product list from the server and shows it, or shows a message
 * card when there is nothing to list. On every start it reads the saved email and auth token, then
 * fetchProducts sends an asynchronous Retrofit request. A successful reply stores the token it
 * returns and fills the RecyclerView with a StoreAdapter. A missing body or an "Unauthorized
 * token" message opens sign-in, other replies offer a retry-or-exit dialog, and request failures
 * show a server-issue dialog. FetchTask is a second loader that posts JSON over HttpURLConnection
 * and builds product models from a raw JSON array.
 */
package io.carx.CarX.ui.Store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class StoreActivity  extends Fragment {
    private View root;

    public static StoreActivity newInstance(){
        return new StoreActivity();
    }
    private Context context;
    private Activity activity;
    String email, token;
    private model_cart cart;

    private ArrayList<model_products> products_array;

    private RecyclerView product_list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context and activity are cached here because initComponent, the network callbacks and
        // the dialogs use them after this method returns.
        root = inflater.inflate(R.layout.activity_store, container, false);
        context= root.getContext();
        activity = getActivity();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment refetches the list and sets the
        // click listener again.
        initComponent();
    }

    public void initComponent() {
        product_list = root.findViewById(R.id.offer_list);
        TextView carxcare = root.findViewById(R.id.carxcare);

        // Missing keys give empty strings, which are then sent as the email and token.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        email = sharedPreferences.getString("UserEmail", "");
        token = sharedPreferences.getString("AuthToken", "");

        fetchProducts();

        // Opens the shop web page in whatever app handles ACTION_VIEW for that address.
        carxcare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://shop.vendor.example");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }

    public void fetchProducts(){
        // Current time in epoch seconds, sent as a string with the request.
        long time = System.currentTimeMillis() / 1000;
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.show();
        // The token read in initComponent is handed to the client factory on each call.
        APIInterface apiInterface = Retro.getLocalClient(token).create(APIInterface.class);
        Call<storelist_response_model> call = apiInterface.getStorelist(email,String.valueOf(time));

        // Retrofit runs the request off the main thread and delivers onResponse or onFailure back
        // on it, which lets these callbacks change views and dialogs.
        call.enqueue(new Callback<storelist_response_model>() {
            @Override
            public void onResponse(Call<storelist_response_model> call, Response<storelist_response_model> response) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Retrofit gives no body for a non-success HTTP status or an empty reply; that
                // case is treated as a lost session.
                if(response.body() == null){
                    openSignin();
                    return;
                }
                if (response.body().getStatus().toString().equals("success")){
                    try {
                        storelistResData resData = response.body().getData();

                        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The reply's token replaces the stored one. commit writes synchronously,
                        // and the token field picks up the new value the next time initComponent
                        // reads the preferences.
                        editor.putString("AuthToken",resData.getToken());
                        editor.commit();


                        ArrayList<model_products> arrayList = resData.getOutput();
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        product_list.setLayoutManager(linearLayoutManager);

                        CardView store_message = root.findViewById(R.id.storemessage);
                        // Same view id as product_list, so showing or hiding this toggles the list
                        // itself.
                        RecyclerView offer_list= root.findViewById(R.id.offer_list);

                        try {
                            if(arrayList != null) {
                                // Only a non-empty list gets a new adapter; a null or empty list
                                // shows the message card instead.
                                if (!(arrayList.isEmpty()) && !(arrayList.size() == 0)) {
                                    offer_list.setVisibility(View.VISIBLE);
                                    store_message.setVisibility(View.GONE);
                                    StoreAdapter storeAdapter = new StoreAdapter(context, arrayList, activity);
                                    product_list.setAdapter(storeAdapter);
                                } else {
                                    store_message.setVisibility(View.VISIBLE);
                                    offer_list.setVisibility(View.GONE);
                                }
                            }else{
                                store_message.setVisibility(View.VISIBLE);
                                offer_list.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Any error while filling the list falls back to the message card.
                            store_message.setVisibility(View.VISIBLE);
                            offer_list.setVisibility(View.GONE);

                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }catch (Exception exc){
                        // Errors outside the list setup, such as a null data object, are only
                        // logged; the progress dialog was already dismissed at the top of
                        // onResponse.
                        Log.e("EXception",exc.toString());
                    }
                }
                else if(response.body() != null && "Unauthorized token".equals(response.body().getMessage())){
                    // Reached only when the status is not "success" and the server message is
                    // exactly "Unauthorized token".
                    openSignin();
                }else{
                    Log.e("@@REsponse@@","zero vech data");
                // Any other non-success reply shows the retry-or-exit dialog.
                showdialog();

            }
            }

            @Override
            public void onFailure(Call<storelist_response_model> call, Throwable t) {
                // Covers network and conversion failures: the progress dialog is closed and a
                // server-issue dialog is shown, with no automatic retry.
                Log.e("@@REsponse@@",String.valueOf(t.getMessage()));
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                ServerIssueDialog reportDialog = new ServerIssueDialog(activity);
                reportDialog.show();
            }
        });
    }


    /**
     * Starts sign-in on top of the host activity without finishing it.
     */
    public void openSignin() {
        Intent i= new Intent(activity, Signin.class);
        startActivity(i);
    }

    public void showdialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        // The message is looked up by resource name at run time; if no string named went_wrong
        // exists, getString throws Resources.NotFoundException.
        builder.setMessage(activity.getResources().getString(activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));
        // Not cancelable, so the user must choose retry or exit.
        builder.setCancelable(false);
        builder.setPositiveButton("CHECK NOW",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry reruns the whole setup, which refetches with the stored credentials.
                initComponent();

            }
        });
        builder.setNegativeButton("EXIT",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exit finishes the host activity, not just this fragment.
                activity.finish();

            }
        });


        builder.create().show();



    }


    /**
     * An AsyncTask that POSTs an optional JSON body to the URL given as the first execute
     * argument. It then turns the returned JSON array into model_products shown through a
     * StoreAdapter.
     */
    public class FetchTask extends AsyncTask<String,String,String> {
        JSONObject postData;
        /**
         * Created when the task is constructed, from the fragment's activity field, so the
         * fragment must already hold its activity by then.
         */
        final ProgressDialog dialog = new ProgressDialog(activity);


        public FetchTask(Map<String,String> postdata) {

            if (postdata != null) {
                // A null map leaves postData null, and the request is then sent with no body.
                postData = new JSONObject(postdata);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {

                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

                    writer.write(postData.toString());
                    writer.flush();
                }


                // When a body was written, getOutputStream has already opened the connection, so
                // this call then has no further effect.
                connection.connect();

                // HttpURLConnection throws IOException here for error HTTP statuses, so those
                // replies end in a catch and return null.
                InputStreamReader streamReader = new InputStreamReader(connection.getInputStream());


                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;

                // readLine strips line breaks, so the lines are joined without them; JSON text
                // still parses after that.
                while ((line = reader.readLine()) != null) {

                    stringBuilder.append(line);
                }

                return stringBuilder.toString();

            } catch (MalformedURLException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            }

            // Null stands for any failure; onPostExecute then shows the message card.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so views can be changed here.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            product_list.setLayoutManager(linearLayoutManager);

            CardView store_message = root.findViewById(R.id.storemessage);
            RecyclerView offer_list= root.findViewById(R.id.offer_list);

            try {
                if( result != null && !result.isEmpty()){
                    Log.d("##STore##",result);
                    // The reply must be a top-level JSON array; an object or malformed text throws
                    // and lands in the catch below.
                    JSONArray jresult = new JSONArray(result);
                    if(jresult.length() == 0){
                        store_message.setVisibility(View.VISIBLE);
                        offer_list.setVisibility(View.GONE);
                    }else{
                        offer_list.setVisibility(View.VISIBLE);
                        store_message.setVisibility(View.GONE);

                        products_array = new ArrayList<>();
                        for(int i=0; i<jresult.length();i++){

                            JSONObject product = jresult.getJSONObject(i);

                            String name = product.optString("item_title");
                            String detail = product.optString("item_description");
                            int price=0;
                            // An offer value of 1 means "price" is the full price and "off_price"
                            // the offered one; any other value uses "price" for both. For example,
                            // offer 1 with price 500 and off_price 350 gives 500 and 350, while
                            // offer 0 with price 500 gives 500 and 500.
                            int isoffered = product.optInt("offer");
                            boolean isOffer= (isoffered == 1)?true:false;
                            int offerPrice=0;
                            if(!isOffer){
                                offerPrice = product.optInt("price");
                                price = offerPrice;

                            }else{
                                offerPrice = product.optInt("off_price");
                                price = product.optInt("price");
                            }
                            // Missing times become NaN from optDouble, and a missing validity
                            // becomes 0.
                            double start_time = product.optDouble("start_time");
                            double end_time = product.optDouble("end_time");
                            int validity = product.optInt("validity");

                            model_products product_obj = new model_products();

                            product_obj.setName(name);
                            product_obj.setDesc(detail);
                            product_obj.setPrice(price);
                            product_obj.setOffPrice(offerPrice);
                            product_obj.setStartTime(start_time);
                            product_obj.setEndTime(end_time);
                            product_obj.setValidity(validity);
                            // Every product gets the same fixed image address.
                            product_obj.setImagesrc("https://node.vendor.example/uploads/membership.png");
                            products_array.add(product_obj);

                        }

                        // The list is non-empty here because the loop added one model per array
                        // element and the array had at least one.
                        Log.e("##$$#^%$$",products_array.get(0).toString());
                        StoreAdapter storeAdapter = new StoreAdapter(context, products_array, activity);
                        product_list.setAdapter(storeAdapter);

                    }

                }else{
                    store_message.setVisibility(View.VISIBLE);
                    offer_list.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                store_message.setVisibility(View.VISIBLE);
                offer_list.setVisibility(View.GONE);

                e.printStackTrace();
            }
            // Reached on every path, including parse failures, so the progress dialog always
            // closes.
            dialog.dismiss();

        }
    }
}
