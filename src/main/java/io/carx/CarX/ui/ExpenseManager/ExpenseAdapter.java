/*
 * Binds a list of expense records to rows of the expenselistview layout, one row per list item.
 * Each row shows the name, the stored epoch-seconds time as local date text, and the amount,
 * signed and coloured by whether its type is earning. The icon follows the adapter's mode rather
 * than the row, and tapping a row opens a ShowExpenseDialog with that mode and the record's id.
 */
package io.carx.CarX.ui.ExpenseManager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.MyViewHolder> {
    Context context;
    private Activity activity;
    ArrayList<expensemodel> arrayList;
    ShowExpenseDialog dialog;
    int mode;

    public ExpenseAdapter(Activity activity, ArrayList<expensemodel> arrayList, int mode) {
        // The application context serves the inflater, while the activity is kept for colours and
        // for the detail dialog.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.mode = mode;
        this.arrayList = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the row gets no layout params from XML; the next line sets
        // full width and wrapped height instead.
        View v = inflater.inflate(R.layout.expenselistview, null, false);
        // Specify the layout parameters
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        MyViewHolder myholder = new MyViewHolder(v);
        return myholder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final expensemodel data = arrayList.get(position);
        if (data.getType().equals("earning")) {
            holder.amount.setText("+ " + "\u20B9" + data.getAmount());
            holder.amount.setTextColor(ContextCompat.getColor(activity, R.color.green_600));
        } else {
            holder.amount.setText("- " + "\u20B9" + data.getAmount());
            holder.amount.setTextColor(ContextCompat.getColor(activity, R.color.red_600));
        }

        holder.name.setText(data.getName());
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy  hh:mm a");
        // The time is stored as epoch seconds and multiplied by 1000 to get milliseconds, so
        // "1700000000" becomes 1,700,000,000,000; a non-numeric value throws NumberFormatException
        // here.
        String timestample = sdf.format(Long.parseLong(data.getTime()) * 1000);
        holder.datetime.setText(timestample);
        // The icon depends on the adapter's mode, so every row shares it; a mode outside 0 to 4
        // leaves the image unchanged.
        switch (mode) {
            case 0: {
                holder.image.setImageResource(R.drawable.earning);
                break;
            }
            case 1: {
                holder.image.setImageResource(R.drawable.fuel);
                break;
            }
            case 2: {
                holder.image.setImageResource(R.drawable.maintenance);
                break;
            }

            case 3: {
                holder.image.setImageResource(R.drawable.loan);
                break;
            }
            case 4: {
                holder.image.setImageResource(R.drawable.service);
                break;
            }

        }
        // Each tap builds a new ShowExpenseDialog and stores it in dialog, replacing any earlier
        // one.
        holder.content.setOnClickListener(view -> {
            dialog = new ShowExpenseDialog(activity, mode,data.getId());
            dialog.show();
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
     * Looks the row views up once when the holder is created, so binding does no further searches.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView datetime, name, amount;
        ImageView image;
        LinearLayout content;

        public MyViewHolder(View parent) {
            super(parent);
            datetime =  (TextView)parent.findViewById(R.id.datetime);
            name = (TextView)parent.findViewById(R.id.name);
            amount = (TextView)parent.findViewById(R.id.amount);
            image = (ImageView)parent.findViewById(R.id.image);
            content = (LinearLayout) parent.findViewById(R.id.content);

        }
    }
}
