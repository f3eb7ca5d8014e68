/*
 * Shows a screen, without the action bar, that lists this app's notification channels and has a
 * back button that acts like system back. onCreate sets the layout before initComponent runs,
 * because the views it looks up exist only after setContentView. getChannels reads the channels
 * from the system NotificationManager and hands them to a NotificationAdapter in a vertical list.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.carx.CarX.R;

import java.util.ArrayList;

public class NotificationSetting extends AppCompatActivity {
    ArrayList<NotificationChannel> channels;
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        activity = this;
        getSupportActionBar().hide();
        initComponent();
    }

        private void initComponent() {

            ImageView back_button = findViewById(R.id.backbutton);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            getChannels();

        }

        private void getChannels() {
            // Channels exist only from API 26, so on older versions the list is never filled and
            // no adapter is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channels = new ArrayList<>();
                // The system's list is copied into an ArrayList because the adapter takes that
                // type.
                channels.addAll(((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getNotificationChannels());
                RecyclerView.LayoutManager mlayout = new LinearLayoutManager(getApplicationContext());
                RecyclerView notifications = findViewById(R.id.notifications_recycle);
                notifications.setLayoutManager(mlayout);
                NotificationAdapter adapter = new NotificationAdapter(getApplicationContext(),channels,activity);
                notifications.setAdapter(adapter);
            }
        }
    }
