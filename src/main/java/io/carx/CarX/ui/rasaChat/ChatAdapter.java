/*
 * Binds chat messages to a RecyclerView, with one row layout for the user's own messages and
 * another for the bot's. Both kinds of row share one holder class. The read marker appears only on
 * the last message and only when the user sent it, so insertItem also refreshes the row before the
 * new one. Bot rows open a dial, web or store action when their text exactly matches one of a
 * fixed set of phrases. A registered listener receives taps on any row.
 */
package io.carx.CarX.ui.rasaChat;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public interface OnItemClickListener {
        void onItemClick(View view, Message obj, int position);
    }

    /**
     * View type for messages the user sent. getItemViewType returns 200 for all others, and those
     * get the other layout.
     */
    private final int CHAT_ME = 100;
    /**
     * Backing list. setItems swaps in the caller's list itself, and insertItem then appends to it.
     */
    private List<Message> items = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;
    private final Context ctx;
    boolean test=false;

    public ChatAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        ItemViewHolder vh;
        // The view type decides the layout: 100 inflates the own-message row, and anything else
        // inflates the bot row.
        if (type == CHAT_ME) {
            test=false;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_facebook_me, parent, false);
            vh = new ChatAdapter.ItemViewHolder(v);
        } else {
            test=true;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_facebook_you, parent, false);
            vh = new ChatAdapter.ItemViewHolder(v);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final Message m = items.get(position);
            final ItemViewHolder vItem = (ItemViewHolder) holder;
            vItem.text_content.setText(m.getContent());
            vItem.text_time.setText(m.getDate());

            if (m.isShowTime()) {
                vItem.text_time.setVisibility(View.VISIBLE);
            } else {
                vItem.text_time.setVisibility(View.GONE);
            }

            // Set visibility of lyt_read based on message status
            if (position == getItemCount() - 1 && m.isFromMe()) {
                // Only the newest message gets a visible marker, and only if the user sent it.
                // INVISIBLE rather than GONE keeps the row's layout the same either way.
                vItem.lyt_read.setVisibility(View.VISIBLE);
            } else {
                vItem.lyt_read.setVisibility(View.INVISIBLE);
            }

            // The position captured here is the one at bind time, and it is passed to the listener
            // unchanged.
            vItem.lyt_parent.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, m, position);
                }
            });
            // Bot messages open the action matching their text
            if (!m.isFromMe()){
                // The listener is attached only on bot rows. Own and bot messages use different
                // view types, so a recycled own-message row never carries it. Text that matches no
                // case does nothing.
                vItem.activityNavigator.setOnClickListener(view->{
                    String content=vItem.text_content.getText().toString();
                    switch (content){
                        case "Please click here to call our support executive": ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ctx.getString(R.string.support_number))));
                            break;

                        case "Click here to book GPS.":
                        case "Click here to check the price" :
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://vendor.example/website/book-gps.html"));
                            ctx.startActivity(intent);
                            break;
                        case "You can find a tutorial video on how to use the application on YouTube. Please click here to watch the tutorial video.":
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setData(Uri.parse("https://www.youtube.com/watch?v=LCAQDJgsGkg"));
                            ctx.startActivity(intent2);
                            break;
                        case "You can use the immobilizer option in your application to stop the ignition of your vehicle at any time using just your mobile phone. Click here to watch the tutorial video on YouTube.":
                            Intent intent3 = new Intent(Intent.ACTION_VIEW);
                            intent3.setData(Uri.parse("https://youtu.be/NLPRbwDhil8?si=_1FsxZJ-5L8HSsjU"));
                            ctx.startActivity(intent3);
                            break;

                        case "click here to update the app":
                            final String appPackageName = ctx.getPackageName();
                            Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            // Targets the Play Store app first. If no activity handles that, the
                            // package is cleared and any app that opens the link is used.
                            intent4.setPackage("com.android.vending");
                            try {
                                ctx.startActivity(intent4);
                            } catch (ActivityNotFoundException e) {
                                intent4.setPackage(null);
                                ctx.startActivity(intent4);
                            }
                            break;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isFromMe() ? CHAT_ME : 200;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public View lyt_read;
        public TextView text_content;
        public TextView text_time;
        public CardView activityNavigator;

        public ItemViewHolder(View v) {
            super(v);
            text_content = v.findViewById(R.id.text_content);
            text_time = v.findViewById(R.id.text_time);
            lyt_parent = v.findViewById(R.id.lyt_parent);
            lyt_read = v.findViewById(R.id.lyt_read);
            activityNavigator=v.findViewById(R.id.activityNavigator);

        }
    }

    /**
     * Appends at the end and notifies that slot. The previous item is refreshed too, so its read
     * marker is hidden. With 3 items after the add, position 2 is inserted and position 1 is
     * rebound.
     */
    public void insertItem(Message item) {
        items.add(item);
        notifyItemInserted(getItemCount() - 1);

        // Update visibility of lyt_read based on message status
        if (getItemCount()>1){
            notifyItemChanged(getItemCount()-2);
        }
    }

    public void setItems(List<Message> messages) {
        this.items = messages;
    }
}
