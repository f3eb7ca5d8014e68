/*
 * Shows alerts in five tabs over a ViewPager2, where each page is an Alerts_content_fragments
 * created with a category string. onCreate sets the layout, hides the action bar, checks the
 * connection through Tools.getInternetState and calls initComponent. initComponent wires the pager
 * adapter and TabLayoutMediator and tints the selected tab's icon white and the others grey.
 * labels and icons are indexed by tab position, and getItemCount returns labels.length, so the two
 * arrays must stay the same length. getTime, getDate and showdialog are public helpers for
 * epoch-second timestamps and an error dialog.
 */
package io.carx.CarX.ui.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.carx.CarX.R;
import io.carx.CarX.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public class Alerts extends AppCompatActivity {

    private SectionsPagerAdapter viewPagerAdapter;
    private ViewPager2 view_pager;

    Activity activity;

    /**
     * Tab titles by position. The Speed tab's page is created with "Overspeeding", so a title need
     * not match its fragment's category string.
     */
    private static final String[] labels = new String[]{
            "Ignition",
            "Speed",
            "Parking",
            "Geofence",
            "Others"
    };
    /**
     * Icon resources by tab position, parallel to labels.
     */
    private static final int[] icons = new int[]{
            R.drawable.ic_baseline_power_settings_new_24,
            R.drawable.ic_baseline_speed_24,
            R.drawable.parking_mode,
            R.drawable.ic_baseline_gps_fixed_24,
            R.drawable.ic_steering
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        try {

            ActionBar actionBar = getSupportActionBar();
            // requireNonNull throws if the theme provides no action bar. The catch below then
            // skips the rest of setup, including the tabs and the back button.
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(false);
            actionBar.hide();

            // Stored so showdialog can build its dialog and finish this activity.
            activity = this;

            Tools.getInternetState(this);

            initComponent();

            ImageView back = findViewById(R.id.backbutton);
            back.setOnClickListener(v -> onBackPressed());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initComponent() {
        try {
            view_pager = (ViewPager2) findViewById(R.id.view_pager);
            TabLayout tab_layout = (TabLayout) findViewById(R.id.tab_layout);

            viewPagerAdapter = new SectionsPagerAdapter(this);

            view_pager.setAdapter(viewPagerAdapter);

            // attaching tab mediator
            new TabLayoutMediator(tab_layout, view_pager, (tab, position) -> Objects.requireNonNull(tab.setText(labels[position]).setIcon(icons[position]).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN)).attach();

            // set current page to first
            view_pager.setCurrentItem(0, true);
            // The mediator tints every icon grey as it creates the tabs. The listener is added
            // only afterwards, so the initially selected first tab is turned white here by hand.
            Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(0)).getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                public void onTabSelected(TabLayout.Tab tab) {
                    // The offscreen limit is the item count minus one, so with five pages it is 4
                    // and every page stays alive once a tab is picked. With one page or none it
                    // falls back to 1, because ViewPager2 rejects an explicit limit below 1.
                    int page_limit = viewPagerAdapter.getItemCount() > 1 ? viewPagerAdapter.getItemCount() - 1 : 1;
                    view_pager.setOffscreenPageLimit(page_limit);
                    view_pager.setCurrentItem(tab.getPosition(), true);
                    Objects.requireNonNull(tab.getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                    // Restores the grey the mediator applies, so only the selected tab stays
                    // white.
                    Objects.requireNonNull(tab.getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
                }

                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SectionsPagerAdapter extends FragmentStateAdapter {

        public SectionsPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            // Positions 1 to 4 map to their own categories. Position 0 and any other value fall
            // through to "Ignition".
            switch (position) {
                case 1:
                    return new Alerts_content_fragments("Overspeeding");
                case 2:
                    return new Alerts_content_fragments("Parking");
                case 3:
                    return new Alerts_content_fragments("Geofence");
                case 4:
                    return new Alerts_content_fragments("Others");
                case 0:
                default:
                    return new Alerts_content_fragments("Ignition");
            }
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }

    }

    /**
     * TimeSec is in seconds, and multiplying by 1000 gives the milliseconds SimpleDateFormat
     * expects. Locale.ENGLISH keeps the AM/PM marker in English, and the device time zone applies.
     */
    public String getTime(long TimeSec) {
        SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        return formatTime.format((TimeSec * 1000));
    }

    /**
     * Checks year and month first, then subtracts day-of-month numbers, returning "Today" for 0,
     * "Yesterday" for 1 and "2 Days ago" for 2. For example, now on the 15th and a timestamp on
     * the 13th of the same month gives 15 - 13 = 2. Any other difference, a future day, or a date
     * in another month or year returns the plain dd MMM yyyy date.
     */
    public String getDate(long TimeSec) {
        long TSec = TimeSec * 1000;

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(TSec);
        int MDays = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int Month = calendar.get(java.util.Calendar.MONTH);
        int Year = calendar.get(java.util.Calendar.YEAR);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int NDays = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int NMonth = calendar.get(java.util.Calendar.MONTH);
        int NYear = calendar.get(java.util.Calendar.YEAR);

        // No locale is given, so month abbreviations follow the device's default locale, unlike
        // getTime.
        SimpleDateFormat formatTime = new SimpleDateFormat("dd MMM yyyy");
        String dates = formatTime.format(TSec);
        if (Year == NYear && Month == NMonth) {
            if (NDays - MDays == 2) {
                dates = "2 Days ago";
            } else if (NDays - MDays == 1) {
                dates = "Yesterday";
            } else if (NDays - MDays == 0) {
                dates = "Today";
            }
        }
        return dates;
    }

    public void showdialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        // Looks up the string resource named went_wrong by name at run time. If no such resource
        // exists, the identifier is 0 and getString throws.
        builder.setMessage(activity.getResources().getString(activity.getResources().getIdentifier("went_wrong", "string", activity.getPackageName())));

        // Not cancelable, so the user must press a button. CHECK NOW only dismisses the dialog,
        // while EXIT also finishes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton("CHECK NOW", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton("EXIT", (dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. Any other item shows its title in a toast before the default
        // handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

}
