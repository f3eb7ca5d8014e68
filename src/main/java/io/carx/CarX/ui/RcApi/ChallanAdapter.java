/*
 * Binds a list of challan records to rows inflated from the challan_details_list layout in a
 * RecyclerView. The view holder keeps only the accused-name view. The other row views sit in
 * adapter fields that onBindViewHolder looks up again from the bound row's itemView. Because of
 * that, those fields point at whichever row was bound last. Binding splits each record's date
 * string into a date part and a 12-hour time, and appends the currency string resource to the
 * amount.
 */
package io.carx.CarX.ui.RcApi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChallanAdapter extends RecyclerView.Adapter<ChallanAdapter.ViewHolder> {
    /**
     * These fields are shared by every row and are only valid during the bind call that set them.
     */
    private TextView challanNum;
    private TextView challanTime;
    private TextView challanDate;
    private TextView challanState;
    private TextView challanArea;
    private TextView challanAmount;
    private TextView challanStatus;
    private LinearLayout time_layout;

    private ArrayList<Challan_details> localDataSet;

    /**
     * The holder keeps just the accused-name view; bind reaches it through getTextView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView challanAccused;

        public ViewHolder(View view) {
            super(view);
            challanAccused = (TextView) view.findViewById(R.id.challanAccused);
        }

        public TextView getTextView() {
            return challanAccused;
        }
    }

    public ChallanAdapter(ArrayList<Challan_details> dataSet) {
        localDataSet = dataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.challan_details_list, viewGroup, false);

        // Assign the views to the TextView variables
        challanNum = view.findViewById(R.id.challanNum);
        challanTime = view.findViewById(R.id.challanTime);
        challanDate = view.findViewById(R.id.challanDate);
        challanState = view.findViewById(R.id.challanState);
        challanArea = view.findViewById(R.id.challanArea);
        challanAmount = view.findViewById(R.id.challanAmount);
        challanStatus = view.findViewById(R.id.challanStatus);
        time_layout = view.findViewById(R.id.time_layout);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Point the row views at the row being bound
        View view = viewHolder.itemView;
        // Looking the views up from this holder's itemView is what ties the shared fields to the
        // row being bound now, instead of the last row created.
        challanTime = view.findViewById(R.id.challanTime);
        challanDate = view.findViewById(R.id.challanDate);
        challanState = view.findViewById(R.id.challanState);
        challanArea = view.findViewById(R.id.challanArea);
        challanAmount = view.findViewById(R.id.challanAmount);
        challanStatus = view.findViewById(R.id.challanStatus);
        time_layout = view.findViewById(R.id.time_layout);

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        try {
            // The date string is expected to carry the time at characters 11 to 18 as HH:mm:ss.
            // Shorter strings hide the time row. The parse reads only as much as "HH:mm" needs and
            // ignores the trailing seconds. For example, a time part "18:45:00" is parsed as 18:45
            // and shown as "06:45 PM", with the AM/PM marker taken from the default locale.
            if (localDataSet.get(position).getDate().length() >= 19) {
                SimpleDateFormat stringToTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat timeToString = new SimpleDateFormat("hh:mm a");
                Date timeStamp = stringToTime.parse(localDataSet.get(position).getDate().substring(11, 19));
                time_layout.setVisibility(View.VISIBLE);
                challanTime.setText(timeToString.format(timeStamp));
            } else {
                challanTime.setText("No time provided");
                time_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If parsing fails, the row keeps the time text and visibility it had from its
            // previous binding.
            e.printStackTrace();
        }
        // The first ten characters are taken as the date. This call sits outside the try, so a
        // date string shorter than ten characters throws here.
        challanDate.setText(localDataSet.get(position).getDate().substring(0, 10));
        viewHolder.getTextView().setText(localDataSet.get(position).getAccused_name());
        challanState.setText(localDataSet.get(position).getState());
        challanArea.setText(localDataSet.get(position).getArea());
        challanStatus.setText(localDataSet.get(position).getChallan_status());
        // The amount string is shown as given, followed by the Rs string resource; for example
        // "500" shows as 500 and then the currency text.
        challanAmount.setText(localDataSet.get(position).getAmount() + viewHolder.challanAccused.getContext().getResources().getString(R.string.Rs));
    }

    @Override
    public int getItemCount() {
        return localDataSet.size();
    }
}
