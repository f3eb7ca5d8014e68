/*
 * Supplies store products to a RecyclerView, one store_items_view row each, and sends taps to
 * StoreCart or to the Product_details_card dialog. Binding a row fills in the title, prices and
 * image. When a deeplink was passed in, binding also checks whether that row's product matches the
 * requested type and plan, and if so opens the cart without a tap. proceedtoCart is the single
 * route to the cart. It carries the product as JSON plus passedCarId and clears checkauto, so
 * after any cart launch, automatic or tapped, later bindings make no deeplink launches.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.carx.CarX.R;
import io.carx.CarX.ui.Store.model_cart;

import java.util.ArrayList;

public class StoreItemsAdapter extends RecyclerView.Adapter<StoreItemsAdapter.MyViewHolder> {
    Context context;
    ArrayList<storepage_output_model> arrayList;
    private model_cart mycart;
    private Activity activity;
    /**
     * Names the product type to open automatically ("premium", "renewals" or "amc"). A null value
     * or "no" turns the automatic launch off.
     */
    String deeplink;
    /**
     * Not used by the adapter itself, only forwarded to StoreCart as the "passedCarId" extra.
     */
    int passedCarId;
    String deeplink_plan; // eg 1month
    /**
     * Stays true until the first proceedtoCart call, which sets it to false.
     */
    boolean checkauto = true;

    public StoreItemsAdapter(Context context, ArrayList<storepage_output_model> arrayList, Activity activity, String deeplink, String deeplink_plan, int passedCarId) {
        this.context = context; this.arrayList = arrayList;
        this.activity = activity;
        this.deeplink = deeplink;
        this.deeplink_plan = deeplink_plan;
        this.passedCarId = passedCarId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.store_items_view, parent, false);
        // Replaces the inflated layout params with wrap-content RecyclerView params so each row
        // sizes to its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //Here we are returning the custom view that we have inflated
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        //Binding the values to the widgets of the item layout
        final storepage_output_model pos = arrayList.get(position);
        holder.title.setText(String.format("%s", arrayList.get(position).getName()));
        Log.d("##Storeggg##", ""+arrayList);

        // The deeplink check runs inside onBindViewHolder; checkauto lets it open the cart only
        // once.
        if(deeplink != null && checkauto){

            if(!deeplink.equals("no")){

                // Matching needs the product type to equal deeplink and its validity, as a string,
                // to equal the month count for deeplink_plan. Example: deeplink "renewals", plan
                // "3months" and a renewals product with validity 3 gives "3", so the cart opens.
                // Only rows that are actually bound are checked, so a matching product further
                // down opens only once it is scrolled into view.
                switch (deeplink) {
                    case "premium":
                        // Premium plans map 1, 6, 12 and 24 months to "1month", "6months", "1year"
                        // and "2years". deeplink_plan must be non-null here because equals is
                        // called on it.
                        if(pos.getType().equals("premium") && String.valueOf(pos.getValidity()).equals("1") && deeplink_plan.equals("1month"))
                        {
                            proceedtoCart(pos, passedCarId);

                        }else if(pos.getType().equals("premium") && String.valueOf(pos.getValidity()).equals("6") && deeplink_plan.equals("6months"))
                        {
                            proceedtoCart(pos, passedCarId);
                        }else if(pos.getType().equals("premium") && String.valueOf(pos.getValidity()).equals("12") && deeplink_plan.equals("1year"))
                        {
                            proceedtoCart(pos,  passedCarId);
                        }
                        else if(pos.getType().equals("premium") && String.valueOf(pos.getValidity()).equals("24") && deeplink_plan.equals("2years"))
                        {
                            proceedtoCart(pos, passedCarId);
                        }
                        break;
                    case "renewals":
                        // Renewals also accept 3 months as "3months" and 36 months as "3years".
                        if(pos.getType().equals("renewals") && String.valueOf(pos.getValidity()).equals("1") && deeplink_plan.equals("1month"))
                        {
                            proceedtoCart(pos, passedCarId);

                        }else if(pos.getType().equals("renewals") && String.valueOf(pos.getValidity()).equals("3") && deeplink_plan.equals("3months"))
                        {
                            proceedtoCart(pos, passedCarId);
                        }else if(pos.getType().equals("renewals") && String.valueOf(pos.getValidity()).equals("12") && deeplink_plan.equals("1year"))
                        {
                            proceedtoCart(pos, passedCarId);
                        }
                        else if(pos.getType().equals("renewals") && String.valueOf(pos.getValidity()).equals("24") && deeplink_plan.equals("2years"))
                        {
                            proceedtoCart(pos, passedCarId);
                        }
                        else if(pos.getType().equals("renewals") && String.valueOf(pos.getValidity()).equals("36") && deeplink_plan.equals("3years"))
                        {
                            proceedtoCart(pos, passedCarId);
                        }
                        break;
                    // amc matches its plan as the others do ("1year" is the 12-month AMC).
                    case "amc":
                        if (pos.getType().equals("amc") && String.valueOf(pos.getValidity()).equals("12") && deeplink_plan.equals("1year")) {
                            proceedtoCart(pos, passedCarId);
                            break;
                        }
                }
            }
        }

        // With an offer, price and off_price are both filled. Otherwise the regular price goes
        // into off_price and price is not set, since its box is hidden further down.
        if (arrayList.get(position).getOffer() == 1) {
            holder.price.setText(String.format("%s", arrayList.get(position).getPrice()));
            holder.off_price.setText(String.format("%s", arrayList.get(position).getOffPrice()));
        } else {
            holder.off_price.setText(String.format("%s", arrayList.get(position).getPrice()));
        }


        Log.e("imagesrc"," "+arrayList.get(position).getType());

                // A null or empty imagesrc falls back to the first entry of getImages, so such a
                // product needs a non-empty images list.
                if(pos.getImagesrc() == null || pos.getImagesrc().equals("")){
                    Glide.with(activity).load(pos.getImages().get(0)).into(holder.image);
                }else{
                    Glide.with(activity).load(pos.getImagesrc()).into(holder.image);
                }


        // The strike-through is added by OR-ing the paint flag into the existing flags of the
        // price view.
        if (arrayList.get(position).getOffer() == 1) {
            holder.offer_price_box.setVisibility(View.VISIBLE);
            holder.price.setPaintFlags(holder.price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.offer_price_box.setVisibility(View.GONE);
        }


        holder.buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedtoCart(pos, passedCarId);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renewals and premium go straight to the cart. Other types, such as "amc", first
                // show the details dialog, whose buy button then opens the cart.
                if (pos.getType().equals("renewals") || pos.getType().equals("premium")) {
                    proceedtoCart(pos, passedCarId);
                }
                else {
                    Product_details_card product_details_card = new Product_details_card(activity,pos);
                    // A transparent window background lets the dialog layout's own shape show.
                    // Setting it cancelable lets the back key dismiss it.
                    product_details_card.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    product_details_card.setCancelable(true);
                    product_details_card.show();
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets their values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title,price,off_price;
        Context context;
        LinearLayout offer_price_box;
    LinearLayout buynow,container;
        ImageView image;


        //constructor to access my widgets from the store_items_view layout
        public MyViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.itemtitle);
            this.off_price = (TextView) itemView.findViewById(R.id.offer_price);
            this.price = (TextView) itemView.findViewById(R.id.price);
            this.offer_price_box = (LinearLayout) itemView.findViewById(R.id.offer_price_box);
            this.buynow = (LinearLayout)itemView.findViewById(R.id.btnbuynow);
            context = itemView.getContext();
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.container = (LinearLayout) itemView.findViewById(R.id.container);

        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Changes the activity that Glide, the details dialog and the StoreCart launch use for rows
     * bound after the call.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void proceedtoCart(final storepage_output_model item, int passedCarId) {
        Intent i=new Intent(activity,StoreCart.class);
        i.putExtra("data", new Gson().toJson(item));
        i.putExtra("passedCarId", passedCarId);
        // The flag is cleared before the launch, so a row bound later in the same pass cannot
        // start a second cart.
        checkauto = false;
        activity.startActivity(i);

    }

}
