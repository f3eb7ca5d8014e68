/*
 * Hosts the geofence screen: a ViewPager2 with two pages, the creation form at index 0 and
 * GeofenceZoneList at index 1, linked to a TabLayout. The tab labels and icons come from two
 * static arrays indexed by tab position. Selecting a tab moves the pager and tints its icon white,
 * while an unselected tab's icon is tinted grey_20.
 */
package io.carx.CarX.ui.geofence;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;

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

import java.util.Objects;

public class Geofence extends AppCompatActivity {

    /**
     * labels and icons share the tab position as their index, and labels.length sets the page
     * count, so both arrays must have the same length.
     */
    private static final String[] labels = new String[]{
            "CREATE", "ZONE LIST"
    };
    // define icons array
    private static final int[] icons = new int[]{
            R.drawable.mylic, R.drawable.ic_baseline_apps_24
    };
    private ViewPager2 view_pager;
    private SectionsPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_geofence);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The action bar is hidden; the layout's back image calls onBackPressed instead.
        actionBar.hide();

        Tools.getInternetState(this);
        initComponent();

        ((ImageView) findViewById(R.id.backbutton)).setOnClickListener(view1 -> {
            onBackPressed();
        });
    }


    private void initComponent() {

        // Any failure while wiring the pager is only printed, which can leave the screen without
        // working tabs.
        try {
            // initialize view_pager layout
            view_pager = findViewById(R.id.view_pager);
            TabLayout tabs = findViewById(R.id.tab_layout);

            // set view_pager adapter
            viewPagerAdapter = new SectionsPagerAdapter(this);
            view_pager.setAdapter(viewPagerAdapter);

            // attach tab layout with view_pager
            new TabLayoutMediator(tabs, view_pager, (tab, position) -> {
                tab.setText(labels[position]);

                // Every icon starts grey here, so tab 0 is tinted white separately below, since
                // the listener only fires on later selection changes.
                Objects.requireNonNull(tab.setIcon(icons[position]).getIcon())
                        .setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            }).attach();
            view_pager.setCurrentItem(0, true);

            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(0)).getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // on page selection listener view_pager
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // With two pages the limit is 1, which keeps the other page alive while either
                    // one is shown; with one page it would also be 1.
                    int count = viewPagerAdapter.getItemCount() > 1 ? viewPagerAdapter.getItemCount() - 1 : 1;
                    view_pager.setOffscreenPageLimit(count);
                    view_pager.setCurrentItem(tab.getPosition(), true);
                    Objects.requireNonNull(tab.getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Objects.requireNonNull(tab.getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static class SectionsPagerAdapter extends FragmentStateAdapter {
        GeofenceZoneList zoneListFragment;

        public SectionsPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment result;

            // Any position other than 1 gets a new CreateGeofence.
            if (position == 1) {
                // Only the most recently created zone list is kept, so recreating the page
                // replaces this reference.
                zoneListFragment = new GeofenceZoneList();
                result = zoneListFragment;
            } else {
                result = new CreateGeofence();
            }

            return result;
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }
    }
}
