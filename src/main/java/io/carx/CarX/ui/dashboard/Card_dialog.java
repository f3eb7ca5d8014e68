/*
 * Shows a product card (title, description, optional price and an image loaded with Glide) whose
 * action button opens the store page for "Fastag" or sends a fixed enquiry text for the other
 * known titles. onCreate maps the title to that text, and the click passes it to sendQuery.
 * sendQuery adds user details from SharedPreferences and starts PushQuery, which shows its own
 * progress dialog, POSTs JSON on a background thread and reports the outcome with a toast. The
 * card dismisses itself on click without waiting for the request.
 */
package io.carx.CarX.ui.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.NewStorepage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Card_dialog extends Dialog {

    public Activity c;
    public String title, desc,price;
    public String image;
    public MaterialButton applybtn,cancelbtn ;
    public Dialog d;


    public Card_dialog(Activity activity, String title, String desc,String price, String img) {
        super(activity);
        this.c = activity;
        this.title= title;
        this.desc= desc;
        this.image= img;
        this.price = price;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dashboard_card_dialog);
        ((TextView)findViewById(R.id.card_title)).setText(title);
        ((TextView)findViewById(R.id.card_desc)).setText(desc);
        ImageView card_img = (ImageView) findViewById(R.id.product_image);
        TextView card_price = (TextView) findViewById(R.id.card_price);

        // An empty price hides the price view. price must not be null, since equals is called on
        // it.
        if(price.equals("")){
            card_price.setVisibility(View.GONE);
        }else{
            card_price.setText(price);
            card_price.setVisibility(View.VISIBLE);
        }

        Glide.with(c).load(image).into(card_img);

        applybtn=findViewById(R.id.cards_savebtn);

        // A title that matches no case leaves the query empty, so clicking only dismisses the
        // card. "Vehicle Loan" keeps the button text from the layout.
        String cards_query="";
        switch (title){
            case "Vehicle Insurance" :
                applybtn.setText("APPLY");
                cards_query="##INSURANCE## wants to buy vehicle insurance";
                Log.e("##CAR","##INSURANCE## wants to buy Vehicle Insurance");
                break;
            case "Vehicle Loan":
                cards_query = "##CAR LOAN## wants to buy vehicle Loan";
                Log.e("##CAR","##CAR LOAN## wants to buy Vehicle Loan");
                break;
            case "Fastag":
                applybtn.setText("Buy now");
                cards_query="##FASTAG## wants to buy fastag";
                break;
            case "Fuel Card":
                cards_query="##FUEL CARD## wants to buy fuel card";
                Log.e("##CAR","##FUEL CARD## wants to buy fuel card");
                break;
            case "Buy/Sell":
                cards_query="##BUY/SELL## wants to buy/sell vehicle";
                break;
        }

        // Copied into an effectively final variable so the click lambda can capture it.
        String finalCards_query = cards_query;
        applybtn.setOnClickListener(v-> {
            if(this.title.equals("Fastag")){

                Intent store = new Intent(c, NewStorepage.class);
                c.startActivity(store);

            }else if(!finalCards_query.equals("")){
                Log.e("sendQuery","sendQuery: ");
                sendQuery(finalCards_query);
            }
            // Runs for every branch, so the card closes as soon as the request starts; the result
            // toast appears after it has gone.
            this.dismiss();
        });


    }

    /**
     * Missing preference values become empty strings and are still sent in the payload.
     */
    public void sendQuery(String finalCards_query) {

        Log.d("##query##",finalCards_query);

        SharedPreferences s = getContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = s.getString("UserEmail", "");
        String Username = s.getString("UserName", "");
        String org_key = s.getString("acckey", "");
        Log.d("##query##","acckey  "+org_key);
        Map<String,String> map = new HashMap<>();
        map.put("email",Useremail);
        map.put("org_name",Username);
        map.put("org_key",org_key);
        map.put("message", finalCards_query);

        new PushQuery(map).execute("https://vehicleapp.example/app/admincontact");

    }


    public class PushQuery extends AsyncTask<String, String, String> {

        JSONObject postData;
        AlertDialog dialog;

        /**
         * A null map leaves postData null, and then no request body is written.
         */
        public PushQuery(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = Card_dialog.this.getLayoutInflater();
            View dialogview = inflater.inflate(R.layout.new_progressbar, null);
            // Built on the activity rather than this card, so it can still be shown after the card
            // is dismissed.
            AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(Card_dialog.this.c);
            dialogbuilder.setView(dialogview);
            dialog = dialogbuilder.create();
            dialog.setMessage("Processing...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");

                OutputStreamWriter writer;
                if (postData != null) {
                    writer = new OutputStreamWriter(connection.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                // getOutputStream has already connected when a body was written, and in that case
                // this call has no effect.
                connection.connect();

                // Any status other than 200, or any exception, leaves result null, which
                // onPostExecute reports as "Something went wrong".
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    result = response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();

            if (result == null || result.isEmpty()) {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            } else {
                Log.d("LOggerhbah", result);
                try {
                    JSONObject data = new JSONObject(result);
                    // optString returns "" when status is missing, which takes the failure-toast
                    // branch.
                    String status = data.optString("status");
                    Log.d("logmessage",status+" "+data.optString("message") );
                    if (status.equals("success")) {
                        Toast.makeText(getContext(), "Request for "+title+" send successful !!", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getContext(), "Something went wrong !!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, so the user sees no toast in
                    // that case.
                    e.printStackTrace();
                }
            }
        }

    }
    public void setOnDismissListener(){

    }
}
