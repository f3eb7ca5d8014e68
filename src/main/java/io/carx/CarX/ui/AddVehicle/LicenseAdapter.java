/*
 * Shows licence plans as a selectable list and prepares a cart for payment. Binding fills each
 * row's name and image and auto-selects at most one row. Tapping a row selects that row instead. A
 * selection tints the row's tick green and greys the previous one. It also writes the plan,
 * validity dates and price into the activity's summary text and rebuilds modelCart. The activity's
 * proceed button sends modelCart as JSON, with the account type, to Payment_gateway2. showSuccess
 * switches the activity to its success step.
 */
package io.carx.CarX.ui.AddVehicle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway2;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_output_model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.MyViewHolder>   {
    /**
     * These are the plans to show; item 0 is also the reference for the automatic selection.
     */
    ArrayList<storepage_output_model> arrayList;
    Context context;
    private Activity activity;
    vehicledetails_output_model vehicle;
    int passedCarId;
    private model_cart modelCart;
    String acctype;
    /**
     * Holds the tick view of the currently selected row, so the next selection can grey it; it is
     * null until the first selection.
     */
    ImageView lasttick;
    boolean checkauto = true;


    /**
     * Cleared after the automatic selection, so that selection happens at most once per adapter
     * even when rows are rebound while scrolling.
     */
    boolean first = true;
    public LicenseAdapter(Context context, ArrayList<storepage_output_model> arrayList, Activity activity, vehicledetails_output_model vehicle, String acctype) {
        this.context = context;
        this.arrayList = arrayList;
        this.activity = activity;
        this.vehicle = vehicle;
        this.acctype = acctype;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.licese_list_item, parent, false);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        return new MyViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        storepage_output_model plan= arrayList.get(0);
        final storepage_output_model model = arrayList.get(position);
        holder.plantxt.setText(String.format("%s", model.getName()));
        // Uses imagesrc when it is neither null nor empty; otherwise the first entry of getImages
        // is loaded.
        if (model.getImagesrc() != null && !model.getImagesrc().equals(""))
            Glide.with(activity).load(model.getImagesrc()).into(holder.proimage);
        else
            Glide.with(activity).load(model.getImages().get(0)).into(holder.proimage);
        if (first) {
            // Any bound row whose validity equals item 0's qualifies, so item 0 itself qualifies
            // whenever it is bound while first is still set.
            if(model.getValidity()==plan.getValidity()) {
                first = false;
                holder.clicktick.setImageTintList(ContextCompat.getColorStateList(activity, R.color.green_400));
                if (lasttick != null)
                    lasttick.setImageTintList(ContextCompat.getColorStateList(activity, R.color.grey_40));
                lasttick = holder.clicktick;
                TextView proceedpay = activity.findViewById(R.id.license_period_text);
                int price;
                // An offer flag of 1 picks the discounted price; any other value falls back to the
                // regular price.
                if (arrayList.get(position).getOffer() == 1)
                    price = model.getOffPrice();
                else
                    price = model.getPrice();
                long currenttime = System.currentTimeMillis() / 1000;
                // Validity counts 2629743-second units added to the current Unix time in seconds;
                // for validity 3, end = now + 7889229.
                long end = currenttime + model.getValidity() * 2629743L;
                @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
                // Both timestamps are in seconds and are multiplied by 1000 because
                // SimpleDateFormat takes milliseconds.
                proceedpay.setText("Selected Plan : " + model.getName() + "\nvalidity : " + date.format(currenttime * 1000) + " - " + date.format(end * 1000) + "\nprice : " + price + "/- only");

                // The new cart holds the plan, the chosen price, a zero remaining balance and the
                // vehicle; it is what the proceed button serializes.
                modelCart = new model_cart();
                modelCart.setProduct(model);
                modelCart.setAmount(price);
                modelCart.setRemaining_balance("0");
                modelCart.setVehicle(vehicle);

            }

        }
        // A tap repeats the selection steps above, so a manual choice overwrites the automatic one
        // in both the summary text and modelCart.
        holder.plan.setOnClickListener(v -> {
            holder.clicktick.setImageTintList(ContextCompat.getColorStateList(activity, R.color.green_400));
            if (lasttick != null)
                lasttick.setImageTintList(ContextCompat.getColorStateList(activity, R.color.grey_40));
            lasttick = holder.clicktick;
            TextView proceedpay = activity.findViewById(R.id.license_period_text);
            int price;
            if (arrayList.get(position).getOffer() == 1)
                price = model.getOffPrice();
            else
                price = model.getPrice();
            long currenttime = System.currentTimeMillis() / 1000;
            long end = currenttime + model.getValidity() * 2629743L;
            @SuppressLint("SimpleDateFormat") SimpleDateFormat date = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            proceedpay.setText("Selected Plan : " + model.getName() + "\nvalidity : " + date.format(currenttime * 1000) + " - " + date.format(end * 1000) + "\nprice : " + price + "/- only");

            modelCart = new model_cart();
            modelCart.setProduct(model);
            modelCart.setAmount(price);
            modelCart.setRemaining_balance("0");
            modelCart.setVehicle(vehicle);
        });
        // The listener is registered again on every bind. Each one reads the modelCart field at
        // click time, so the plan selected last is the one sent.
        activity.findViewById(R.id.proceedpay).setOnClickListener(v -> {

            Intent intent = new Intent(activity, Payment_gateway2.class);
            intent.putExtra("data", new Gson().toJson(modelCart));
            intent.putExtra("acctype", acctype);
            activity.startActivity(intent);
        });
    }

    /**
     * Shows step 4 with a check mark and success message and hides steps 1, 3 and 5. It also
     * stores the account type GPS in the IDvalue preferences and makes the done button open Home.
     */
    public void showSuccess() {
        activity.findViewById(R.id.step1layout).setVisibility(View.GONE);
        activity.findViewById(R.id.step3layout).setVisibility(View.GONE);
        activity.findViewById(R.id.step5layout).setVisibility(View.GONE);
        activity.findViewById(R.id.step4layout).setVisibility(View.VISIBLE);
        ImageView statusicon = activity.findViewById(R.id.msgimage);
        TextView statusmsg = activity.findViewById(R.id.message);
        activity.findViewById(R.id.done).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.errortask).setVisibility(View.GONE);
        statusicon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.check_mark));
        statusmsg.setText("Success : Vehicle added successfully");

        SharedPreferences preferences = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accountType", "GPS");
        // commit writes synchronously, so the new account type is saved before this method
        // returns.
        editor.commit();

        activity.findViewById(R.id.done).setOnClickListener(view -> {
            Intent intent = new Intent(activity, Home.class);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Holds the row's clickable container, plan name, product image and tick image.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout plan;
        Context context;
        TextView plantxt;
        ImageView proimage , clicktick;

        public MyViewHolder(View itemView) {
            super(itemView);
            plantxt = itemView.findViewById(R.id.licence_plan);
            context = itemView.getContext();
            proimage = itemView.findViewById(R.id.proimage);
            plan = itemView.findViewById(R.id.plan);
            clicktick = itemView.findViewById(R.id.clicktick);
        }
    }
}
