/*
 * Binds store plans into selectable cards showing name, rupee price, per-day price and image, plus
 * a subscription or one-time badge for non-AMC plans. Only one card is highlighted at a time:
 * lastSelectedPlan holds the highlighted view and clicktrack the selected plan's name. Every
 * change of selection is reported through OnItemClickListener. While first is true, the first card
 * bound whose plan has a non-empty istrackx or the same validity as the list's first plan is
 * selected automatically, and first is then cleared. Later taps move the highlight only when the
 * tapped plan's name differs from clicktrack.
 */
package io.carx.CarX.ui.MyLicence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;

import java.util.ArrayList;
import java.util.Locale;

public class LicBlockAdapter extends RecyclerView.Adapter<LicBlockAdapter.MyViewHolder> {

    ArrayList<storepage_output_model> arrayList;
    private Activity activity;
    /**
     * Holds a view, not a position, so after recycling it may be showing a different plan when its
     * background is reset.
     */
    private LinearLayout lastSelectedPlan;
    String status = "";
    Context context;
    boolean checkauto = true ;
    /**
     * Stays true until one bound card is auto-selected; after that, binding never selects again.
     */
    boolean first = true ;
    /**
     * Selection is compared by name, so two plans with the same name count as the same selection.
     */
    String clicktrack ;
    ImageView lasttick;

    private final OnItemClickListener listener;

    /**
     * ct is used for inflation and resources, and ctx is used as the Glide context.
     */
    public LicBlockAdapter(Context ct, ArrayList<storepage_output_model> arrayList, Activity ctx, String status,OnItemClickListener listener) {
        this.context = ct;
        this.arrayList = arrayList;
        this.activity = ctx;
        this.status = status ;
        this.listener = listener ;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.licese_list_item, parent, false);
        // Both dimensions are set to WRAP_CONTENT, replacing whatever params the inflated item
        // carried.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(layoutParams);
        return new MyViewHolder(view);
    }

    @SuppressLint({ "SetTextI18n", "DefaultLocale" })
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // The first plan's validity is the reference for auto-selection; position 0 always
            // matches itself, so if it is bound while first is true, it gets selected.
            storepage_output_model posfirst = arrayList.get(0);

            storepage_output_model m = arrayList.get(position);

            @SuppressLint("DefaultLocale") String planval = String.format("%s",m.getName());
            holder.plantxt.setText(planval);

            String price = "\u20B9" + m.getOffPrice();
            holder.plan_price.setText(price);

            // show price per day
            double pricePerDay = (double) m.getOffPrice()/(m.getValidity()*30);
            // The format comes from the price_per_day string and uses the default locale's decimal
            // separator.
            String pricePerDayText = String.format(Locale.getDefault(), context.getString(R.string.price_per_day), pricePerDay);
            holder.price_per_day.setText(pricePerDayText);

            // set image
            if(m.getImagesrc() != null && !m.getImagesrc().isEmpty()) {
                Glide.with(activity).load(m.getImagesrc()).into(holder.proimage);
            }else{
                Glide.with(activity).load(m.getImages().get(0)).into(holder.proimage);
            }

            // The badge visibility is set in both branches because recycled holders may carry the
            // other branch's state.
            if(m.getType().equals("amc")) {
                holder.payment_label.setVisibility(View.GONE);

                if(first){
                    // This is checked per card in bind order, so the first bound card that matches
                    // either test wins, not necessarily a card with istrackx set.
                    if(m.getIstrackx()!=null && !m.getIstrackx().isEmpty()){
                        first = false;
                        holder.plan.setBackgroundResource(R.drawable.selected_gps);
                        if(lastSelectedPlan!=null) {
                            lastSelectedPlan.setBackgroundResource(R.drawable.white_background);
                        }
                        lastSelectedPlan = holder.plan;
                        listener.onItemClick(m);
                        clicktrack = m.getName();
                    }
                    else if(m.getValidity()==posfirst.getValidity()) {
                        // pre select first so that we dont have to click manually
                        first = false;
                        holder.plan.setBackgroundResource(R.drawable.selected_gps);
                        if(lastSelectedPlan!=null) {
                            lastSelectedPlan.setBackgroundResource(R.drawable.white_background);
                        }
                        lastSelectedPlan = holder.plan;
                        listener.onItemClick(m);
                        clicktrack = m.getName();
                    }
                }
                // selection management
                holder.plan.setOnClickListener(view -> {
                    // Tapping the already-selected plan does nothing and sends no callback.
                    if(!clicktrack.equals(m.getName())) {

                        holder.plan.setBackgroundResource(R.drawable.selected_gps);
                        if(lastSelectedPlan!=null) {
                            lastSelectedPlan.setBackgroundResource(R.drawable.white_background);
                        }
                        lastSelectedPlan = holder.plan;
                        listener.onItemClick(m);
                        clicktrack = m.getName();
                    }
                });
            }
            else {

                GradientDrawable backgroundShape;

                // Payment type management
                holder.payment_label.setVisibility(View.VISIBLE);
                // The badge background must be a GradientDrawable, or the cast throws into the
                // outer catch.
                backgroundShape = (GradientDrawable) holder.payment_label.getBackground();

                // Any payment type other than "subscription" is labelled "One time".
                if(m.getPaymentType().equals("subscription")){
                    backgroundShape.setColor(ContextCompat.getColor(context, R.color.green_500));
                    holder.payment_label.setText("Subscription");
                } else {
                    backgroundShape.setColor(ContextCompat.getColor(context, R.color.orange_500));
                    holder.payment_label.setText("One time");
                }

                // Same auto-selection rule as in the AMC branch.
                if(first){
                    if(m.getIstrackx()!=null && !m.getIstrackx().isEmpty()){
                        first = false;
                        holder.plan.setBackgroundResource(R.drawable.selected_gps);
                        if(lastSelectedPlan!=null) {
                            lastSelectedPlan.setBackgroundResource(R.drawable.white_background);
                        }
                        lastSelectedPlan = holder.plan;
                        listener.onItemClick(m);
                        clicktrack = m.getName();
                    }
                    else if(m.getValidity()==posfirst.getValidity()) {
                        // pre select first so that we dont have to click manually
                        first = false;
                        holder.plan.setBackgroundResource(R.drawable.selected_gps);
                        if(lastSelectedPlan!=null) {
                            lastSelectedPlan.setBackgroundResource(R.drawable.white_background);
                        }
                        lastSelectedPlan = holder.plan;
                        listener.onItemClick(m);
                        clicktrack = m.getName();
                    }
                }
                // selection management
                holder.plan.setOnClickListener(view -> {
                    if(!clicktrack.equals(m.getName())) {

                        holder.plan.setBackgroundResource(R.drawable.selected_gps);
                        if(lastSelectedPlan!=null) {
                            lastSelectedPlan.setBackgroundResource(R.drawable.white_background);
                        }
                        lastSelectedPlan = holder.plan;
                        listener.onItemClick(m);
                        clicktrack = m.getName();
                    }
                });

            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView plantxt, plan_price,price_per_day,payment_label;
        Context context;
        ImageView proimage,clicktick;
        LinearLayout plan;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            plantxt = itemView.findViewById(R.id.licence_plan);
            plan_price = itemView.findViewById(R.id.licence_plan_price);
            price_per_day = itemView.findViewById(R.id.licence_plan_per_day);
            payment_label = itemView.findViewById(R.id.payment_label);

            context = itemView.getContext();

            proimage = itemView.findViewById(R.id.proimage);
            plan = itemView.findViewById(R.id.plan);
        }
    }



    /**
     * Glide loads through this activity, so replacing it affects only cards bound afterwards.
     */
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called both on auto-selection during binding and on user taps, always with the newly
     * selected plan.
     */
    public interface OnItemClickListener {
        void onItemClick(storepage_output_model item);
    }

}
