/*
 * Hosts a two-page ViewPager2 with a tab strip: trips on the first page and statistics on the
 * second. TabLayoutMediator names and icons each tab from the labels and icons arrays by position.
 * The selection listener keeps the selected tab's icon white and the others grey. The inner
 * adapter chooses the trips page from the "isPremium" value in the "IDvalue" preferences each time
 * that page's fragment is created.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.carx.CarX.R;
import io.carx.CarX.ui.RoutePlayback.NewRoutePlayFragment;
import io.carx.CarX.ui.statics.NewStaticsFragment;

import java.util.Objects;

public class TripsAndStat extends Fragment {
    /**
     * labels and icons are indexed by the same position, and getItemCount returns labels.length,
     * so both arrays must keep the same length and order.
     */
    private static final String[] labels = new String[]{
            "Trips", "Stats",
    };

    private static final int[] icons = new int[]{
            R.drawable.bn_trip, R.drawable.bn_stats,
    };
    private io.carx.CarX.ui.trips.TripsAndStat.Mylicenceadapter viewPagerAdapter;
    private ViewPager2 view_pager;
    private View root;
    private Activity activity;
    /**
     * Overwritten on every createFragment call. It holds only the last value read.
     */
    private int isPremium = 0;

    public TripsAndStat() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_license_bot_nav, container, false);

        activity = getActivity();

        // Needs root, so it must run after the inflate above.
        initComponent();

        return root;
    }

    private void initComponent() {
        // Any failure here is only printed, which can leave the pager or tabs partly set up.
        try {
            view_pager = root.findViewById(R.id.view_pager);
            TabLayout tab_layout = root.findViewById(R.id.tab_layout);
            viewPagerAdapter = new io.carx.CarX.ui.trips.TripsAndStat.Mylicenceadapter(getChildFragmentManager(), getLifecycle());
            view_pager.setAdapter(viewPagerAdapter);

            new TabLayoutMediator(tab_layout, view_pager,
                    (tab, position) -> {
                        tab.setText(labels[position]).setIcon(icons[position]);
                        // Every tab starts grey, and the selected tab is tinted separately below.
                        Objects.requireNonNull(tab.getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
                    }
            ).attach();
            view_pager.setCurrentItem(0, true);
            // The selection listener is added after attach, so the first tab's selection is never
            // reported to it. Its icon is tinted white here instead.
            Objects.requireNonNull(tab_layout.getTabAt(0)).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // With two pages the limit is 1, so both pages stay alive once any tab is
                    // picked. The ternary keeps the value at 1 or more, the smallest that
                    // ViewPager2 accepts.
                    view_pager.setOffscreenPageLimit(viewPagerAdapter.getItemCount() > 1 ? viewPagerAdapter.getItemCount() - 1 : 1);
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

    /**
     * An inner, non-static class, so it can reach requireActivity and write the outer isPremium
     * field.
     */
    public class Mylicenceadapter extends FragmentStateAdapter {

        public Mylicenceadapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Check for premium / Normal User
            SharedPreferences prefs = requireActivity().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
            isPremium = prefs.getInt("isPremium", 0);
            if (position == 0) {
                // Only the exact value 1 picks NewRoutePlayFragment. Any other value, including
                // the default 0, picks NewRouteFragment.
                if (isPremium == 1) {
                    return new NewRoutePlayFragment();
                } else {
                    return new NewRouteFragment();
                }
            }
            // Every position other than 0 gets the statistics page, which with two labels means
            // position 1.
            return new NewStaticsFragment();
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }
    }

}
