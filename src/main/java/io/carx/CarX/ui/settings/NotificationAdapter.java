/*
 * Shows each of the app's notification channels as a row in a RecyclerView and lets the user
 * change some of its settings in place. onBindViewHolder maps the channel's importance, lockscreen
 * visibility, vibration, sound, badge and Do Not Disturb flags onto the row's icons, texts and
 * switches. It then attaches listeners that change that same channel object. The vibration and
 * alert listeners go on to call updateNotification, which copies the channel into a new one with
 * the same id and registers it with the system NotificationManager. A "more" row opens and closes
 * a hidden section through expandAnimation.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.util.ArrayList;

/**
 * Reads the given list on every bind and count. The activity, not the stored context, supplies the
 * colours and the NotificationManager.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    Context context;
    ArrayList<NotificationChannel> arrayList;
    private Activity activity;

    public NotificationAdapter(Context context, ArrayList<NotificationChannel> arrayList, Activity activity) {
        this.context = context;
        this.arrayList = arrayList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root params, so the next line sets full
        // width and content height itself.
        View v = LayoutInflater.from(context).inflate(R.layout.notifications_list_view, null, false);

        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The listeners below capture this channel object, so every change they make lands on the
        // list entry itself.
        final NotificationChannel pos = arrayList.get(position);
        Log.e("NOTIFICATION", pos.toString());
        // Importance below 3, the platform's default level, covers none, min and low, and shows as
        // Silent with a red crossed-out bell. Level 3 and above shows as Alert with a green bell.
        // Each branch shows only its own content block.
        if (pos.getImportance() < 3) {
            holder.alert_image.setImageResource(R.drawable.ic_baseline_notifications_off_24);
            holder.alert_image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_500)));
            holder.content1.setVisibility(View.GONE);
            holder.alert_text.setText("Silent");
            holder.content2.setVisibility(View.VISIBLE);
        } else {
            holder.alert_image.setImageResource(R.drawable.ic_baseline_notifications_24);
            holder.alert_image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.green_500)));
            holder.content1.setVisibility(View.VISIBLE);
            holder.alert_text.setText("Alert");
            holder.content2.setVisibility(View.GONE);
        }
        // Only importance 1, the minimum level, turns the minimise switch on.
        if (pos.getImportance() == 1){
            holder.minimise_switch.setChecked(true);
        }else {
            holder.minimise_switch.setChecked(false);
        }
        // Importance 3 turns the pop-up switch off; every other level, the silent ones included,
        // leaves it on.
        if (pos.getImportance() == 3){
            holder.popup_switch.setChecked(false);
        }else {
            holder.popup_switch.setChecked(true);
        }

        // 0 is the platform's private visibility and -1 its secret one; any other value, such as 1
        // for public, falls through to Show content.
        if (pos.getLockscreenVisibility() == 0){
            holder.lockscreen_text.setText("Hide content");
        }else if (pos.getLockscreenVisibility() == -1){
            holder.lockscreen_text.setText("Don't show notification");
        }else {
            holder.lockscreen_text.setText("Show content");
        }
        // The listener is cleared before setChecked so that, on a recycled row, the previous
        // channel's listener does not fire for this channel's value and write to the wrong
        // channel.
        holder.vibrate_switch.setOnCheckedChangeListener(null);
        holder.vibrate_switch.setChecked(pos.shouldVibrate());
        // channels without a sound return null here
        holder.sound_text.setText(pos.getSound() != null ? pos.getSound().toString() : "");
        holder.iconbadge_switch.setChecked(pos.canShowBadge());
        holder.dnd_switch.setChecked(pos.canBypassDnd());
        holder.title.setText(pos.getName());
        // Each tap flips the hidden section; expandAnimation picks the direction from the
        // section's current visibility.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandAnimation(holder.expand, holder.more_arrow);
            }
        });
        // A toggle writes the new vibration flag to the channel and then pushes the whole channel
        // to the system.
        holder.vibrate_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked){
                    pos.enableVibration(false);
                }else {
                    pos.enableVibration(true);
                }
                updateNotification(pos);
            }
        });
        // A tap flips between the two states drawn at the top of this method. A silent channel
        // becomes importance 4 (high) with the pop-up switch on. An alerting one becomes 2 (low)
        // with the minimise switch off. Either way the row then matches what a fresh bind would
        // draw for the new value.
        holder.alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("importance", String.valueOf(pos.getImportance()));
                if (pos.getImportance() < 3){
                    holder.alert_image.setImageResource(R.drawable.ic_baseline_notifications_24);
                    holder.alert_image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.green_500)));
                    holder.content1.setVisibility(View.VISIBLE);
                    holder.alert_text.setText("Alert");
                    holder.content2.setVisibility(View.GONE);
                    pos.setImportance(4);
                    holder.popup_switch.setChecked(true);
                } else {
                    holder.alert_image.setImageResource(R.drawable.ic_baseline_notifications_off_24);
                    holder.alert_image.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.red_500)));
                    holder.content1.setVisibility(View.GONE);
                    holder.alert_text.setText("Silent");
                    holder.content2.setVisibility(View.VISIBLE);
                    pos.setImportance(2);
                    holder.minimise_switch.setChecked(false);
                }
                updateNotification(pos);

            }
        });

        // This changes only the channel object held in the list. It reaches the system the next
        // time updateNotification runs for this channel, because that method copies canShowBadge.
        holder.iconbadge_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked){

                    pos.setShowBadge(false);
                }else {
                    pos.setShowBadge(true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once, when the holder is made, so each bind only sets values on
     * these cached references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title,sound_text,alert_text,more_text,lockscreen_text;
        Switch vibrate_switch,popup_switch,iconbadge_switch,dnd_switch,minimise_switch;
        LinearLayout alert,lockscreen,vibrate,more,expand,content1,content2;
        ImageView alert_image,more_arrow;

        public MyViewHolder(View view) {
            super(view);
//        data
            title = (TextView) view.findViewById(R.id.title);
            vibrate_switch = view.findViewById(R.id.vibrate_switch);
            sound_text = view.findViewById(R.id.sound_text);
            popup_switch = view.findViewById(R.id.popup_switch);
            iconbadge_switch = view.findViewById(R.id.icon_badge_switch);
            dnd_switch = view.findViewById(R.id.dnd_switch);
            minimise_switch = view.findViewById(R.id.minimise_switch);



//            cards
            alert = view.findViewById(R.id.alert_type);
            alert_image = view.findViewById(R.id.alert_image);
            alert_text = view.findViewById(R.id.alert_text);


            content1 = view.findViewById(R.id.content1);
            content2 = view.findViewById(R.id.content2);


            more = view.findViewById(R.id.more);
            more_arrow = view.findViewById(R.id.more_arrow);
            more_text = view.findViewById(R.id.more_text);
            expand = view.findViewById(R.id.expand_content);
            lockscreen = view.findViewById(R.id.lockscreen);
            lockscreen_text = view.findViewById(R.id.lockscreen_text);
            vibrate = view.findViewById(R.id.vibrate);

        }
    }

    /**
     * Uses the section's current visibility as its state. If the section is open, the arrow turns
     * from 180 to 0 degrees about its centre and the section is hidden. Otherwise the section is
     * shown and the arrow turns from 0 to 180. setFillAfter keeps the arrow at its end angle once
     * the 500 ms animation stops.
     */
    public void expandAnimation(LinearLayout expand, ImageView imageView) {
        if (expand.getVisibility() == View.VISIBLE) {
            expand.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            imageView.startAnimation(rotate);
            expand.setVisibility(View.GONE);
        } else {
            expand.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new DecelerateInterpolator());
            rotate.setRepeatCount(0);
            rotate.setDuration(500);
            rotate.setFillAfter(true);
            imageView.startAnimation(rotate);
        }
    }

    /**
     * Builds a new channel from the given channel's id, name and importance. It copies the sound
     * with its audio attributes, the light colour, the vibration pattern and flag, and the badge
     * flag, then hands the result to createNotificationChannel. Below API 26, where channels do
     * not exist, nothing is sent.
     */
    public void updateNotification(NotificationChannel channel) {
        Log.e("NOTIFICATION", "new channel " + channel.toString());
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            NotificationChannel notificationChannel = new NotificationChannel(channel.getId(), channel.getName(), channel.getImportance());
            notificationChannel.setSound(channel.getSound(), channel.getAudioAttributes());
            notificationChannel.setLightColor(channel.getLightColor());
            notificationChannel.setVibrationPattern(channel.getVibrationPattern());
            notificationChannel.enableVibration(channel.shouldVibrate());
            notificationChannel.setShowBadge(channel.canShowBadge());

            // Create the channel
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
