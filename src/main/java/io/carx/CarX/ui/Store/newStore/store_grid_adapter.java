/*
 * Binds a list of store items to grid cells. Each cell shows the title, the price and an image,
 * and when an offer is active it also shows the offer price beside a struck-through original
 * price. Taps either go straight to the StoreCart activity or open a Product_details_card dialog.
 * getView reads items directly from the list handed to the constructor. proceedtoCart turns the
 * tapped item into JSON with Gson and sends it as the intent extra "data", together with the car
 * id kept from construction.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.carx.CarX.R;

import java.util.ArrayList;

public class store_grid_adapter extends BaseAdapter {
    Context context;
    private Activity activity;
    ArrayList<storepage_output_model> arrayList;
    boolean first = true, redirect;
    int passedCarId;



    /**
     * Keeps references to the caller's list and activity without copying the list. The activity is
     * later used for Glide loads, the details dialog and starting StoreCart.
     */
    store_grid_adapter(Context mcontext, ArrayList<storepage_output_model> list, Activity activity, boolean redirect, int passedCarId) {
        this.context = mcontext;
        this.arrayList = list;
        this.activity = activity;
        this.redirect = redirect;
        this.passedCarId = passedCarId;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is inflated only when the grid has no recycled view to reuse. A recycled view
        // still holds the previous item's text and visibility, so the fields below are set again
        // on every call.
        if (view == null)
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.store_items_view, null);

        TextView itemtitle = view.findViewById(R.id.itemtitle);
        TextView offer_price = view.findViewById(R.id.offer_price);
        TextView price = view.findViewById(R.id.price);
        LinearLayout offerPriceBox = view.findViewById(R.id.offer_price_box);
        LinearLayout buynow = view.findViewById(R.id.btnbuynow);
        ImageView image = view.findViewById(R.id.image);
        LinearLayout container = view.findViewById(R.id.container);

        // Final so the click listeners created below can refer to this row's item.
        final storepage_output_model pos = arrayList.get(i);
        Log.e("##vamossssss##", arrayList.get(i).getName());
        itemtitle.setText(String.format("%s", arrayList.get(i).getName()));

        // When offer equals exactly 1, price gets the original price and offer_price gets
        // off_price. For example, price 500, off_price 399 and offer 1 show 500 (struck through
        // below) and 399. Otherwise only offer_price is set, and it shows the regular price.
        if (arrayList.get(i).getOffer() == 1) {
            price.setText(String.format("%s", arrayList.get(i).getPrice()));
            offer_price.setText(String.format("%s", arrayList.get(i).getOffPrice()));
        } else {
            offer_price.setText(String.format("%s", arrayList.get(i).getPrice()));
        }

        Log.e("imagesrc", " " + arrayList.get(i).getType());
        // A non-empty imagesrc wins. Otherwise the first URL in images is loaded, so that list
        // needs at least one entry whenever imagesrc is null or empty.
        if (pos.getImagesrc() != null && !pos.getImagesrc().equals("")) {
            Glide.with(activity).load(pos.getImagesrc()).into(image);
        } else
            Glide.with(activity).load(pos.getImages().get(0)).into(image);



        if (arrayList.get(i).getOffer() == 1) {
            offerPriceBox.setVisibility(View.VISIBLE);
            // OR-ing keeps the text's existing paint flags and adds strike-through.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            offerPriceBox.setVisibility(View.GONE);
        }

        buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedtoCart(pos, passedCarId);
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renewal and premium items skip the details dialog and go to the cart, just like
                // the buy-now button. Any other type opens Product_details_card.
                if( (pos.getType().equals("renewals") || pos.getType().equals("premium") )){
                    proceedtoCart(pos, passedCarId);
                } else {
                    Product_details_card cdd=new Product_details_card(activity,pos);
                    // A transparent window background means only the dialog layout itself is
                    // drawn.
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCancelable(true);
                    cdd.show();
                }
            }
        });

        return view;
    }

    /**
     * Sends the item as a Gson JSON string under "data" and the car id as an int under
     * "passedCarId", so the cart screen can rebuild the item with Gson.
     */
    public void proceedtoCart(storepage_output_model pos,int passedCarId) {
        Intent intent = new Intent(activity, StoreCart.class);
        Gson gsonObj = new Gson();
        String data = gsonObj.toJson(pos);
        intent.putExtra("data", data);
        intent.putExtra("passedCarId",passedCarId);
        activity.startActivity(intent);
    }

}
