/*
 * Shows a list of GPS plans as selectable cards and reports the chosen plan to the caller through
 * OnItemClickListener. Three fields carry the selection state: selectedPosition (set by a tap),
 * cardName (a plan name set through selectCardBasedOnPrice, or "no" when the tap decides) and
 * first (whether the best-seller card has been preselected yet). Each bind clears the card to its
 * normal background and then highlights it again if any of these rules matches. When a card is
 * highlighted by name or as the best seller, the listener is called during binding.
 */
package io.carx.CarX.ui.bookGps;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

import java.util.ArrayList;

public class planadapter2 extends RecyclerView.Adapter<planadapter2.ViewHolder> {
    ArrayList<gpsModel> dataset;
    Context context;
    /**
     * -1 means no card has been tapped, so no position matches it in onBindViewHolder.
     */
    int selectedPosition=-1;
    boolean first=true;
    /**
     * "no" means the selection follows taps; GOLD, SILVER or PLATINUM makes the card with that
     * exact name the selected one.
     */
    String cardName="no";

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(gpsModel item);
    }

    public planadapter2(Context context, ArrayList<gpsModel> dataset,OnItemClickListener listener) {
        this.context = context;
        this.dataset = dataset;
        this.listener = listener;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.gps_plans2, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Stores the name and rebinds every card, so the matching card is highlighted and passed to
     * the listener. The tap-based highlight is dropped because it only applies while cardName is
     * "no".
     */
    public void selectCardBasedOnPrice(String cardName1) {
        cardName=cardName1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final gpsModel easy = dataset.get(position);

        String Rs=context.getResources().getString(R.string.Rs);

        // A tapped card only keeps its highlight while no name-based selection is active.
        if(selectedPosition==position && cardName.equals("no")){
            holder.main_child.setBackgroundResource(R.drawable.selected_gps);
        }else{
            holder.main_child.setBackgroundResource(R.drawable.normal_gps);
        }

        if(dataset.get(position).getBest_seller().equals("yes")){
            holder.best_seller_tag.setVisibility(View.VISIBLE);
        }else{
            holder.best_seller_tag.setVisibility(View.GONE);
        }

        // preselect the best seller plan on the first bind
        if(first && cardName.equals("no")){
            // first becomes false only once a best-seller card is bound. selectedPosition is not
            // set here, so the highlight lasts only until that card is bound again.
            if(dataset.get(position).getBest_seller().equals("yes")){
               holder.main_child.setBackgroundResource(R.drawable.selected_gps);
               listener.onItemClick(easy);
               first=false;
            }



        } else if(cardName.equals("GOLD") ){

             // The comparison is exact and case-sensitive. The listener fires on every rebind
             // while cardName stays "GOLD", not just once.
             if(easy.getName().equals("GOLD")) {
                 holder.main_child.setBackgroundResource(R.drawable.selected_gps);
                 listener.onItemClick(easy);
             }


        }else if(cardName.equals("SILVER")  ){

             if(easy.getName().equals("SILVER")) {
                 holder.main_child.setBackgroundResource(R.drawable.selected_gps);
                 listener.onItemClick(easy);
             }


        }else if(cardName.equals("PLATINUM")){

             if(easy.getName().equals("PLATINUM")) {
                 holder.main_child.setBackgroundResource(R.drawable.selected_gps);
                 listener.onItemClick(easy);
             }

        }

        String url=easy.getUrl();
        Glide.with(context).load(url).error(R.drawable.gold_star).into(holder.imageView11);

        holder.mrp.setText(Rs+easy.getMRP());
        // OR-ing in the flag keeps the view's other paint flags and strikes through the MRP, so it
        // reads as the old price next to the offer price.
        holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.offer.setText(Rs+easy.getOffer());


        holder.validity.setText(easy.getValidity());
        holder.plan_name.setText(easy.getName());


        holder.main_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The click reads the holder's current position rather than the bound one, so the
                 // highlight follows the row if items have moved.
                 selectedPosition=holder.getAdapterPosition();
                 cardName="no";
                 notifyDataSetChanged();

                 listener.onItemClick(easy);


            }
        });


    }


    @Override
    public int getItemCount() {
        return dataset.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mrp, offer, validity,monthly,bookwith,plan_name;

        LinearLayout main_parent,main_child;
        ImageView imageView11,best_seller,best_seller_tag;

        public ViewHolder(View itemView) {
            super(itemView);

            mrp = itemView.findViewById(R.id.mrp);
            offer = itemView.findViewById(R.id.offer);
            validity = itemView.findViewById(R.id.validity);
            plan_name=itemView.findViewById(R.id.name);

            main_parent=itemView.findViewById(R.id.main_parent);
            main_child=itemView.findViewById(R.id.main_child);
            imageView11=itemView.findViewById(R.id.imageView11);
            best_seller_tag=itemView.findViewById(R.id.best_seller_tag);

        }

    }
}
