/*
 * Hosts a two-page ViewPager2 with tabs, where page 0 is LicenceFragment and page 1 is
 * AMCfragment, and tab labels and icons are indexed by page position. initComponent attaches the
 * adapter and a TabLayoutMediator, then a listener that tints the selected tab icon white and the
 * others grey. Afterwards, an intent extra "page" equal to "amc" opens the AMC page. The action
 * bar is hidden, and the layout's back button calls onBackPressed.
 */
package io.carx.CarX.ui.MyLicence;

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

import java.util.Objects;

public class Licence extends AppCompatActivity {
    /**
     * Parallel to icons and to createFragment positions; getItemCount uses labels.length, so both
     * arrays must keep the same length and order.
     */
    private static final String[] labels = new String[]{
            "License",
            "AMC"
    };
    private static final int[] icons = new int[]{
            R.drawable.mylic,
            R.drawable.ic_baseline_apps_24
    };

    private ViewPager2 view_pager;
    private Mylicenceadapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.hide();

        initComponent();
        ImageView backbutton = findViewById(R.id.backbutton);
        backbutton.setOnClickListener(v -> onBackPressed());
    }


    private void initComponent() {
        try {
            view_pager = (ViewPager2) findViewById(R.id.view_pager);
            TabLayout tab_layout = (TabLayout) findViewById(R.id.tab_layout);
            viewPagerAdapter = new Mylicenceadapter(this);
            view_pager.setAdapter(viewPagerAdapter);
            // The mediator configures each tab with its label and icon, and tints every icon grey
            // to start.
            new TabLayoutMediator(tab_layout, view_pager, (tab, position) -> Objects.requireNonNull(tab.setText(labels[position]).setIcon(icons[position]).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN)).attach();
            view_pager.setCurrentItem(0, true);
            // Tab 0 starts as the current page, so its icon is tinted white here to match.
            Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(0)).getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // keep the other pages in memory
                    int offScreenPageLimit = 1;
                    if (viewPagerAdapter.getItemCount() > offScreenPageLimit) {
                        offScreenPageLimit = viewPagerAdapter.getItemCount() - 1;
                    }
                    view_pager.setOffscreenPageLimit(offScreenPageLimit);
                    view_pager.setCurrentItem(tab.getPosition(), true);
                    Objects.requireNonNull(tab.getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                    Objects.requireNonNull(tab.getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
                }

                public void onTabReselected(TabLayout.Tab tab) {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any "page" value other than "amc" leaves the first page showing.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.get("page") != null ) {
            if (Objects.requireNonNull(bundle.get("page")).toString().equals("amc")) {
                view_pager.setCurrentItem(1);
            }
        }

    }

    /**
     * Any position other than 0 yields an AMCfragment.
     */
    public static class Mylicenceadapter extends FragmentStateAdapter {

        public Mylicenceadapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new LicenceFragment();
            }
            return new AMCfragment();
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }
    }

}
