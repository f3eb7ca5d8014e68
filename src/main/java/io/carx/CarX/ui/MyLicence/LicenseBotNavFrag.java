/*
 * Hosts a two-tab pager: a licence page and an AMC page, each with a label and an icon. The
 * TabLayoutMediator links the tabs to the ViewPager2 and tints every icon grey. A tab-selection
 * listener then keeps the selected icon white and the others grey, and sets the offscreen page
 * limit. An intent extra named "page" with the value "amc" opens the second tab at startup. The
 * nested FragmentStateAdapter creates the page fragments by position.
 */
package io.carx.CarX.ui.MyLicence;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.carx.CarX.R;

import java.util.Objects;

public class LicenseBotNavFrag extends Fragment {


    /**
     * labels and icons are parallel arrays indexed by tab position, and the length of labels sets
     * the number of pages.
     */
    private static final String[] labels = new String[]{"License", "AMC"};
    private static final int[] icons = {R.drawable.mylic,  R.drawable.ic_baseline_apps_24};
    private View root;
    private ViewPager2 view_pager;
    private Activity activity;
    private Mylicenceadapter viewPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_license_bot_nav, container, false);
     activity= getActivity();

        initComponent();

        return root;
    }

    private void initComponent() {
        try {
            view_pager = (ViewPager2) root.findViewById(R.id.view_pager);
            TabLayout tab_layout=  (TabLayout) root.findViewById(R.id.tab_layout);

            Mylicenceadapter viewPagerAdapter = new Mylicenceadapter(getChildFragmentManager(), getLifecycle());
            this.viewPagerAdapter= viewPagerAdapter;
            view_pager.setAdapter(viewPagerAdapter);
            // requireNonNull throws if a tab has no icon drawable. The surrounding catch then only
            // prints the stack trace.
            new TabLayoutMediator(tab_layout, view_pager, (tab, i) -> Objects.requireNonNull(
                            tab.setText(labels[i]).setIcon(icons[i]).getIcon())
                    .setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN)).attach();
            view_pager.setCurrentItem(0, true);
            // The first tab is tinted white here because the selection listener is added
            // afterwards and does not fire for this initial selection.
            Objects.requireNonNull(Objects.requireNonNull(tab_layout.getTabAt(0)).getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // With two pages the limit is 2 - 1 = 1, so the page that is not shown stays
                    // alive. With a single page the limit falls back to 1.
                    int offset = viewPagerAdapter.getItemCount() > 1 ? viewPagerAdapter.getItemCount() - 1 : 1;
                    view_pager.setOffscreenPageLimit(offset);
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
     // This runs outside the try block. The extra is compared through toString, so an "amc" value
     // of any type opens the AMC tab.
     Bundle extras= activity.getIntent().getExtras();
        if(extras!=null&&
              extras.get("page")!=null&&
               Objects.requireNonNull(extras.get("page")).toString().equals("amc")){
            view_pager.setCurrentItem(1);
        }
    }

    public static class Mylicenceadapter extends FragmentStateAdapter {
        public Mylicenceadapter(FragmentManager fragment, Lifecycle lifecycle) {
            super(fragment, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 gives the licence list. Position 1, and any other position, gives the AMC
            // page.
            switch (position) {

                case 0:
                    return new LicenceFragment();

                case 1:
                    return new AMCfragment();


            }
            return new AMCfragment();
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }
    }
}
