/*
 * Fills RecyclerView rows with cart product items, showing name, quantity, original price, offered
 * price and an image loaded through Glide. The adapter reads the caller's list directly on every
 * bind and count, and hides the line view only on the first row.
 */
package io.carx.CarX.ui.Store;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    Context context;
    ArrayList<cart_product_items> arrayList;
    private Activity activity;

    public ProductAdapter(Context context, ArrayList<cart_product_items> arrayList,Activity activity){
        this.context = context;
        this.arrayList = arrayList;
        this.activity= activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the XML root's layout params would be lost; the params set
        // here make each row full width and as tall as its content.
        View view = LayoutInflater.from(context).inflate(R.layout.product_list_view,null,false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        ProductAdapter.MyViewHolder holder = new ProductAdapter.MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        cart_product_items currentItem = arrayList.get(position);
        // The else branch is needed because recycled holders may come from row 0 with the line
        // still hidden.
        if(position == 0){
            holder.line.setVisibility(View.GONE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }

        Log.d("##Storeggg##",arrayList.get(position).getName());
        holder.title.setText(String.format("%s",arrayList.get(position).getName()));
        holder.qty.setText(String.format("%s",arrayList.get(position).getQty()));
        holder.orgprice.setText(String.format("%s",arrayList.get(position).getOrgPrice()));
        holder.offprice.setText(String.format("%s",arrayList.get(position).getOffPrice()));

        // Image loads are tied to the adapter's current activity, which setActivity can replace
        // for later binds.
        Glide.with(activity)
                .load(arrayList.get(position).getProimage())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title,qty,orgprice,offprice;
        View line;
        Context context;
        ImageView image;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.product_name);
            qty = itemView.findViewById(R.id.product_quantity);
            orgprice = itemView.findViewById(R.id.product_org_price);
            offprice = itemView.findViewById(R.id.product_off_price);
            line = itemView.findViewById(R.id.lineview);
            context = itemView.getContext();
            image = (ImageView)  itemView.findViewById(R.id.item_image);
        }
    }

    public Activity getActivity() {
        return activity;
    }


    /**
     * Affects only rows bound after the call; loads already started stay with the previous
     * activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
