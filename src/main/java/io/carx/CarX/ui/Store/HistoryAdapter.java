/*
 * Fills RecyclerView rows with purchase-history records: title, status, price, pay id, an image
 * loaded through Glide, and a relative time label. The adapter reads the caller's list directly on
 * every bind and count. Each bind turns the record's epoch-seconds time into text through
 * getLastseen. Rows whose status is "Purchased" get a green background and all others a red one.
 */
package io.carx.CarX.ui.Store;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.carx.CarX.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    ArrayList<model_history> arrayList;
    Context context;
    private Activity activity;


    public HistoryAdapter(Context context, ArrayList<model_history> arrayList,Activity activity){

        this.context = context;
        this.arrayList = arrayList;
        this.activity=activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the XML root's layout params are dropped; the params set
        // below make each row full width and as tall as its content.
        View view = LayoutInflater.from(context).inflate(R.layout.history_item_view,null,false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        HistoryAdapter.MyViewHolder holder = new HistoryAdapter.MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        model_history currentItem = arrayList.get(position);

        holder.title.setText(String.format("%s",arrayList.get(position).getItem()));

        holder.status.setText(String.format("%s",arrayList.get(position).getStatus()));

        Glide.with(activity)
                .load(arrayList.get(position).getImageid())
                .into(holder.order_img);

        // Exact, case-sensitive comparison, so any other value, such as "purchased", gets the red
        // background.
        if(arrayList.get(position).getStatus().equals("Purchased")){
            holder.item_box.setBackgroundColor(ContextCompat.getColor(context, R.color.green_50));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        }else{
            holder.item_box.setBackgroundColor(ContextCompat.getColor(context, R.color.red_50));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.green_500));
        }
        holder.price.setText(String.format("%s",arrayList.get(position).getPrice()));
        holder.payid.setText(String.format("pay id: %s",arrayList.get(position).getPayid()));

        // The time is stored as a string of epoch seconds; a non-integer value makes parseInt
        // throw NumberFormatException.
        int time = Integer.parseInt(arrayList.get(position).getTime());

        holder.time.setText(String.format("%s",getLastseen(time)));

    }

    @Override
    public int getItemCount() {

        return arrayList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder{
        Context context;
        LinearLayout item_box;
        Button buynow,addcart;
        TextView title,price,status,time,payid;
        ImageView order_img;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.itemtitle);
            price = itemView.findViewById(R.id.price);
            status = itemView.findViewById(R.id.status);
            item_box = itemView.findViewById(R.id.history_box);
            time = itemView.findViewById(R.id.time);
            payid = itemView.findViewById(R.id.payid);
            order_img = itemView.findViewById(R.id.order_img);

        }

    }

    public Activity getActivity() {
        return activity;
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * Builds a relative label measured against the device clock. Under 7 days it joins day, hour,
     * minute and second parts, dropping finer units as coarser ones grow. From 7 days up to
     * 2629743 seconds (about a month) it counts whole weeks, and anything older shows as a date.
     */
    private String getLastseen(int time){
        String timeLast;

        Date currentTime = new Date();
        long timeStamp = currentTime.getTime();
        // A time in the future gives a negative difference, which ends up as "Just now".
        long dif = (timeStamp / 1000) - time;
        if (dif < 2629743){
            StringBuilder time_lastSeen = new StringBuilder();
            // stays true only when nothing but "ago" would be shown
            boolean sec_flag = true;
            if (dif < 604800){
                int _days = 0;
                int _hrs = 0;
                int _min = 0;

                // Example: 90061 seconds gives "1 day " and leaves 3661, then "1 hr " leaving 61;
                // minutes and seconds need zero days, so the label is "1 day 1 hr ago".
                if (dif >= 86400){
                    _days = (int) (dif/86400);
                    if (_days > 1){
                        time_lastSeen.append(_days + " days ");
                    }else {
                        time_lastSeen.append(_days + " day ");
                    }
                    dif = dif % 86400;
                }
                // Hours show only below two days, so 2 days 5 hours prints "2 days ago".
                if ( dif >= 3600 && _days < 2){
                    _hrs = (int) (dif/3600);
                    time_lastSeen.append(_hrs + " hr ");
                    dif = dif % 3600;
                }
                if (dif >= 60 &&  _hrs < 7 && _days == 0 ){
                    _min = (int) (dif/60);
                    time_lastSeen.append(_min + " min ");
                    dif = dif % 60;
                }
                // Seconds show only below 7 minutes with no hours or days: 125 gives "2 min 5 sec
                // ago", 60 gives "1 min 0 sec ago" and 500 gives "8 min ago". With dif 0 and no
                // minutes nothing is added, and the label is "Just now".
                if (dif <= 59 &&  _min < 7 && _hrs == 0 && _days == 0){
                    if (dif > 0 || _min != 0) {
                        time_lastSeen.append(dif + " sec ");
                        sec_flag = false;
                    }
                }else {
                    sec_flag = false;
                }
                time_lastSeen.append("ago");

                timeLast = sec_flag ? "Just now" : time_lastSeen.toString();
            }else {
                int _weeks;
                // Integer division: 13 days gives "1 week ago" and 1300000 seconds gives "2 weeks
                // ago".
                _weeks = (int) (dif/604800);
                if (_weeks > 1){
                    time_lastSeen.append(_weeks + " weeks ago");
                }else {
                    time_lastSeen.append(_weeks + " week ago");
                }
                timeLast = time_lastSeen.toString();
            }
        }else {
            // These labels use the device's default time zone and locale, and keep the trailing
            // space from the pattern.
            Date date = new Date((long) time * 1000);

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy "); // the format of your date
            timeLast = sdf.format(date);
        }

        return timeLast;
    }



}
