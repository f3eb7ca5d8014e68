/*
 * Shows a list of fuelPriceModel rows as cards inflated from fuelprice_item in a RecyclerView.
 * onBindViewHolder reads the seven strings of the row at a position and passes them to the
 * holder's setData. setData picks, for each fuel on its own, an icon, rotation and colour from
 * that fuel's update string. The holder is an inner class, so it reads the adapter's mContext for
 * colours. Tapping a card hands that row's model to the OnItemClickListener given at construction.
 * The adapter keeps the caller's list itself, so getItemCount follows that list's size.
 */
package io.carx.CarX.ui.FuelPricing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.util.List;

public class fuelPriceAdapter extends RecyclerView.Adapter<fuelPriceAdapter.ViewHolder> {
    private final List<fuelPriceModel> userList;
    int mode;
    private final Activity mContext;
    private final OnItemClickListener listener;

    public fuelPriceAdapter(Activity mContext, List<fuelPriceModel> userList, int mode, OnItemClickListener listener) {
        this.mContext = mContext;
        this.userList = userList;
        this.mode = mode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attach set to false gives the card the parent's layout
        // params and leaves adding the card to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fuelprice_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String districtName = userList.get(position).getDistrictName();
        String petrolPrice = userList.get(position).getPetrolPrice();
        String dieselPrice = userList.get(position).getDieselPrice();
        String pchange = userList.get(position).getPetrolChange();
        String dchange = userList.get(position).getDieselChange();
        String pupdate = userList.get(position).getPetrolUpdate();
        String dupdate = userList.get(position).getDieselUpdate();

        // Each bind replaces the card's click listener, so a recycled card reports the row it was
        // last bound to.
        holder.content.setOnClickListener(v -> listener.onItemClick(userList.get(position)));
        holder.setData(districtName, petrolPrice, dieselPrice, pchange, dchange, pupdate, dupdate);

    }


    @Override
    public int getItemCount() {
        return userList.size();
    }


    /**
     * Callers get the whole model of the tapped row, not just its position.
     */
    public interface OnItemClickListener {

        void onItemClick(fuelPriceModel item);
    }


/**
 * Not static, because setData needs the adapter's mContext to resolve colours.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView petrolDirection, dieselDirection;
    CardView content;
    private final TextView districtName;
    private final TextView petrolPrice;
    private final TextView dieselPrice;
    private final TextView petrolChange;
    private final TextView dieselChange;


    public ViewHolder(View itemView) {
        super(itemView);
        districtName = itemView.findViewById(R.id.districtName);
        petrolPrice = itemView.findViewById(R.id.petrolPrice);
        dieselPrice = itemView.findViewById(R.id.dieselPrice);
        petrolChange = itemView.findViewById(R.id.petrolPriceChange);
        dieselChange = itemView.findViewById(R.id.dieselPriceChange);
        petrolDirection = itemView.findViewById(R.id.petroldirection);
        dieselDirection = itemView.findViewById(R.id.dieseldirection);
        content = itemView.findViewById(R.id.content);

    }


    /**
     * Each update string must be non-null, since equals is called on it. The match is exact and
     * case-sensitive. "up" turns the play arrow by -90 so it points up, tints it green and
     * prefixes the change with "+". "down" turns it by 90, tints it red and prefixes "-". Any
     * other value shows the stop icon in orange and the change unprefixed. For example, pupdate
     * "up" with pchange "1.20" shows a green up arrow and "+1.20".
     */
    public void setData(String districtName, String petrolPrice, String dieselPrice, String pchange, String dchange, String pupdate, String dupdate) {
        this.districtName.setText(districtName);
        this.petrolPrice.setText(petrolPrice);
        this.dieselPrice.setText(dieselPrice);

        if (pupdate.equals("up")) {
            petrolDirection.setImageResource(R.drawable.ic_baseline_play_arrow_24green);
            petrolDirection.setRotation(-90);
            petrolDirection.setColorFilter(ContextCompat.getColor(mContext, R.color.green_500));
            petrolChange.setTextColor(mContext.getResources().getColor(R.color.green_500));
            petrolChange.setText("+" + pchange);
        } else if (pupdate.equals("down")) {
            petrolDirection.setImageResource(R.drawable.ic_baseline_play_arrow_24green);
            petrolDirection.setRotation(90);
            petrolDirection.setColorFilter(ContextCompat.getColor(mContext, R.color.red_500));
            petrolChange.setTextColor(mContext.getResources().getColor(R.color.red_500));
            petrolChange.setText("-" + pchange);
        } else {
            petrolDirection.setImageResource(R.drawable.ic_baseline_stop_24);
            petrolDirection.setColorFilter(ContextCompat.getColor(mContext, R.color.orange_500));
            petrolChange.setTextColor(mContext.getResources().getColor(R.color.orange_500));
            petrolChange.setText(pchange);
        }
        // Diesel follows the same three cases, judged only from dupdate, so the two fuels can show
        // different directions.
        if (dupdate.equals("up")) {
            dieselDirection.setImageResource(R.drawable.ic_baseline_play_arrow_24green);
            dieselDirection.setRotation(-90);
            dieselDirection.setColorFilter(ContextCompat.getColor(mContext, R.color.green_500));
            dieselChange.setTextColor(mContext.getResources().getColor(R.color.green_500));
            dieselChange.setText("+" + dchange);
        } else if (dupdate.equals("down")) {
            dieselDirection.setImageResource(R.drawable.ic_baseline_play_arrow_24green);
            dieselDirection.setRotation(90);
            dieselDirection.setColorFilter(ContextCompat.getColor(mContext, R.color.red_500));
            dieselChange.setTextColor(mContext.getResources().getColor(R.color.red_500));
            dieselChange.setText("-" + dchange);
        } else {
            dieselDirection.setImageResource(R.drawable.ic_baseline_stop_24);
            dieselDirection.setColorFilter(ContextCompat.getColor(mContext, R.color.orange_500));
            dieselChange.setTextColor(mContext.getResources().getColor(R.color.orange_500));
            dieselChange.setText(dchange);
        }
    }

}
}
