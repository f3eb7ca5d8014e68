/*
 * Shows a store screen. onCreate puts up a loading dialog that cannot be cancelled and reads
 * launch extras and an optional deep link; initComponent loads saved credentials from the
 * "IDvalue" preferences and starts two requests at once. The product request runs as FetchTask on
 * its own executor thread. It sorts items by type into per-category lists, then posts setTabs to
 * the main thread, which builds three or four tabs backed by SectionsPagerAdapter and Store_items
 * fragments that share those same lists. The coupon request runs as the getCoupons AsyncTask and
 * feeds AdapterImageSlider, a paged slider with dot indicators and a timed advance. The static
 * deeplink, deeplink_plan and passedCarId fields are set in onCreate and read by the static pager
 * adapter, so the tab layout and the adapter's pages depend on the same values. A deep link with
 * three path segments also calls isDbConnected, which refreshes session values in preferences and
 * then calls getVersion and accountSetting.
 */
package io.carx.CarX.ui.Store.newStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.carx.CarX.Dialogs.ServerTimeoutDialog;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.firebase.ferror_model;
import io.carx.CarX.ui.dashboard.Model_cards;
import io.carx.CarX.ui.dashboard.NewUpdate;
import io.carx.CarX.ui.splashscreen.splashscreen_response_model;
import io.carx.CarX.vehicledetails_data_model;
import io.carx.CarX.vehicledetails_output_model;
import io.carx.CarX.vehicledetails_res_model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewStorepage extends AppCompatActivity
{
    //region -- Class level variables
    String acckey, email, authtoken;
    /**
     * token and authtoken are both read from the "AuthToken" preference in initComponent. token
     * goes into the raw "authorization" header of the HttpURLConnection requests, and authtoken
     * builds the Retrofit client in isDbConnected.
     */
    String token;
    Activity activity;
    Retrofit retrofit;
    private Runnable runnable = null;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, which is the
     * main thread, so the slider runnable it posts may touch views.
     */
    private final android.os.Handler handler = new android.os.Handler();
    private LinearLayout layout_dots;
    private AdapterImageSlider adapterImageSlider;
    private ViewPager viewPager;
    /**
     * Replaced as a whole on each coupon fetch; after a successful parse it holds only coupons
     * whose "ishidden" is not 1.
     */
    ArrayList<coupons_model> couponslist;
    /**
     * The fallback is the app's own version, so when no minimum has been stored yet the update
     * check in onCreate never sends the user to the store.
     */
    int minUpversion;
    /**
     * Holds the "isautoclick" extra. getStringExtra gives null when the extra is absent, which is
     * why every use checks for null first; the value picks the first selected tab in setTabs and,
     * for "amc", the deep-link state.
     */
    String isAutoclicked = "no";
    /**
     * Static so the static SectionsPagerAdapter can read it; "no" means no deep link and selects
     * the three-tab layout, any other value the four-tab layout with an "All" page first.
     */
    static String deeplink = "no";
    static String deeplink_plan = "no";
    /**
     * Static for the same reason as deeplink; it is 0 when the extra is absent and is handed to
     * every fragment the pager creates.
     */
    static int passedCarId;
    ArrayList<storepage_output_model> model_array = new ArrayList<>();
    /**
     * These lists are filled by FetchTask.handleResult and passed by reference to
     * SectionsPagerAdapter, so fragments built from it read the same objects. handleResult only
     * appends to them.
     */
    ArrayList<storepage_output_model> license_array = new ArrayList<>();
    ArrayList<storepage_output_model> premium_array = new ArrayList<>();
    ArrayList<storepage_output_model> devices_array = new ArrayList<>();
    ArrayList<storepage_output_model> amc_array = new ArrayList<>();
    ArrayList<storepage_output_model> accessories_array = new ArrayList<>();
    ArrayList<storepage_output_model> combos_array = new ArrayList<>();
    /**
     * Shown at the start of onCreate; it is dismissed only by FetchTask, on success, on failure,
     * or when the response status is not "success".
     */
    private AlertDialog loaddialog;
    //endregion


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_storepage);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.hide();
        activity    = this;

        // The loading dialog cannot be cancelled; in this class only FetchTask dismisses it.
        View custom_view            = getLayoutInflater().inflate(R.layout.new_progressbar, null);
        // The dialog is shown before the extras are read so it covers the whole product request
        // started by initComponent.
        AlertDialog.Builder build   = new AlertDialog.Builder(activity);
        build.setView(custom_view);
        loaddialog                  = build.create();
        loaddialog.setMessage(getString(R.string.newvehfrg_loading));
        loaddialog.setCancelable(false);
        loaddialog.show();

        // getStringExtra returns null and getIntExtra returns its default 0 when a key is missing,
        // so passedCarId is 0 for a launch without that extra.
        Intent intent               = getIntent();
        if(intent != null)
        {
            isAutoclicked   = intent.getStringExtra("isautoclick");
            passedCarId     = intent.getIntExtra("passedCarId", 0);
        }

        // Starts both network requests. setTabs reaches the main thread only through a posted
        // message, and onCreate holds the main thread until it returns, so the deeplink values set
        // further down are in place before tabs are built.
        initComponent();
        ImageView backButton        = findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The back arrow uses the same path as the system back key.
                onBackPressed();
            }
        });

        // "amc" sets the static deep-link state; any other extra, or none, clears what an earlier
        // instance left, and a deep link below sets it again.
        if(isAutoclicked != null && isAutoclicked.equals("amc"))
        {
            deeplink        = "amc";
            deeplink_plan   = "1year";
        }
        else
        {
            deeplink        = "no";
            deeplink_plan   = "no";
        }

        // getData is the link URI; a normal launch has none and skips this block.
        Uri deeplnkintent = getIntent().getData();
        if (deeplnkintent != null)
        {
            List<String> pathSegments = deeplnkintent.getPathSegments();
            // Only a path with exactly three segments is acted on: segment 0 is ignored, segment 1
            // becomes deeplink and segment 2 becomes deeplink_plan; for a path /store/amc/1year
            // that gives "amc" and "1year".
            if(pathSegments.size() == 3)
            {
                // The request is asynchronous. The comparison below uses the minUpversion read
                // from preferences in initComponent, not any value this call's callbacks store
                // later.
                isDbConnected();
                // current_version is a string resource that must hold a whole number; a
                // non-numeric value throws NumberFormatException here and in initComponent.
                int curr_versioncode = Integer.parseInt(getString(R.string.current_version));
                // When the installed version is below the stored minimum, the app's store listing
                // is opened and deeplink keeps the value set above instead of taking the link's
                // segments.
                if (curr_versioncode < minUpversion)
                {
                    final String appPackageName = activity.getPackageName();
                    Intent intent1_dummy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    // Restricting the intent to the store app package makes it open there
                    // directly.
                    intent1_dummy.setPackage("com.android.vending");
                    try {
                        startActivity(intent1_dummy);
                    } catch (ActivityNotFoundException e) {
                        // If that package is not installed, startActivity throws
                        // ActivityNotFoundException; clearing the package lets any app that
                        // handles the URL open it.
                        intent1_dummy.setPackage(null);
                        startActivity(intent1_dummy);
                    }
                }
                else
                {
                    deeplink        = pathSegments.get(1);
                    deeplink_plan   = pathSegments.get(2);
                }
            }

        }

    }

    private void initComponent()
    {
        // The same "IDvalue" file is written by isDbConnected, getVersion and accountSetting, so
        // values stored there are picked up by the next launch of this screen.
        SharedPreferences prefs     = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        email                       = prefs.getString("UserEmail", "");
        token                       = prefs.getString("AuthToken", "");
        authtoken                   = prefs.getString("AuthToken", "");
        acckey                      = prefs.getString("acckey", "");
        // Defaults to the current version, so a fresh install compares equal and no update is
        // forced.
        minUpversion                = prefs.getInt("minUpVersion", Integer.parseInt(activity.getString(R.string.current_version)));

        // Both calls return at once: products arrive on an executor thread and coupons through the
        // AsyncTask, in either order.
        fetchProducts();
        getallCoupons();

    }

    /**
     * Runs on the main thread once products have been sorted. The tab count set here is passed to
     * SectionsPagerAdapter as its page count, and the adapter's getItem checks deeplink again to
     * choose which fragment stands at each index.
     */
    private void setTabs()
    {
        ViewPager view_pager            = (ViewPager) findViewById(R.id.view_pager);
        final TabLayout tabs            = (TabLayout) findViewById(R.id.tab_layout);

        // No deep link gives three tabs: Licenses, Premium and AMC.
        if(deeplink == "no")
        {
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_licenses)));
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_premium)));
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_amc)));
            Objects.requireNonNull(tabs.getTabAt(0)).setIcon(R.drawable.ic_baseline_card_membership_24);
            Objects.requireNonNull(tabs.getTabAt(1)).setIcon(R.drawable.star);
            Objects.requireNonNull(tabs.getTabAt(2)).setIcon(R.drawable.ic_baseline_car_repair_24);
            // Every icon starts tinted grey as unselected; the selection listener below turns the
            // chosen one white and restores grey when it loses selection.
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(0)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(1)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(2)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
        }
        else
        {
            // With a deep link, an "All" tab comes first; its fragment is the one that receives
            // deeplink and deeplink_plan.
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_all)));
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_licenses)));
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_premium)));
            tabs.addTab(tabs.newTab().setText(getString(R.string.store_amc)));
            Objects.requireNonNull(tabs.getTabAt(0)).setIcon(R.drawable.ic_baseline_card_membership_24);
            Objects.requireNonNull(tabs.getTabAt(1)).setIcon(R.drawable.star);
            Objects.requireNonNull(tabs.getTabAt(2)).setIcon(R.drawable.ic_baseline_car_repair_24);
            Objects.requireNonNull(tabs.getTabAt(3)).setIcon(R.drawable.ic_baseline_car_repair_24);
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(0)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(1)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(2)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(3)).getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
        }

        // The adapter gets the final tab count and the same list objects handleResult filled, not
        // copies made here.
        final SectionsPagerAdapter viewPagerAdapter     = new SectionsPagerAdapter(getSupportFragmentManager(), tabs.getTabCount(),license_array, premium_array, devices_array, amc_array, accessories_array, combos_array);
        // Only one neighbouring page is kept alive until the first tab selection raises the limit.
        view_pager.setOffscreenPageLimit(1);
        view_pager.setAdapter(viewPagerAdapter);
        // Swipes in the pager move the tab indicator through this listener, and taps on a tab move
        // the pager through the selection listener below, keeping the two in step.
        view_pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Once any tab is selected every page is kept alive: 4 tabs give a limit of 3, 3
                // tabs give 2, and a single tab falls back to 1.
                int limit = (viewPagerAdapter.getCount() > 1 ? viewPagerAdapter.getCount() - 1 : 1);
                view_pager.setOffscreenPageLimit(limit);
                view_pager.setCurrentItem(tab.getPosition(), true);
                // requireNonNull throws if a tab has no icon; both layouts above set an icon on
                // each tab they add.
                Objects.requireNonNull(tab.getIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                Objects.requireNonNull(tab.getIcon()).setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
        // Picks the first selected tab from the extra. Positions count from the first tab of
        // whichever layout was built above; getTabAt returns null for a position past the last
        // tab, and those cases check for null before selecting. "amc" has no case here because it
        // acts through the deep-link state instead.
        if (isAutoclicked != null&&!isAutoclicked.isEmpty())
        {

            switch (isAutoclicked)
            {
                case "renewals":
                    Objects.requireNonNull(tabs.getTabAt(0)).select();
                    break;
                case "premium":
                    Objects.requireNonNull(tabs.getTabAt(1)).select();
                    break;
                case "accessories":
                    if (tabs.getTabAt(5) != null) tabs.getTabAt(5).select();
                    break;
                case "combos":
                    if (tabs.getTabAt(6) != null) tabs.getTabAt(6).select();
                    break;
                case "devices":
                    if (tabs.getTabAt(3) != null) tabs.getTabAt(3).select();
                    break;
            }
        }
    }

    public void openSignin()
    {
        // Opens the sign-in screen on top of this one; this activity is not finished.
        startActivity(new Intent(activity, Signin.class));
    }

    public void showdialog(String errormessage)
    {
        // Pairs the error text with the stored user email in an ferror_model for
        // ServerTimeoutDialog; any exception while building or showing the dialog is only logged,
        // so reporting an error cannot crash the caller.
        try
        {
            ferror_model ferror_model = new ferror_model();
            ferror_model.setEmail(email);
            ferror_model.setError(errormessage);

            ServerTimeoutDialog dialog = new ServerTimeoutDialog(activity, ferror_model);
            dialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    //region -- Fetching all the coupons codes
    private void getallCoupons()
    {
        // Reset before the request; getCoupons replaces the list again when a successful response
        // arrives.
        couponslist = new ArrayList<>();
        Map<String, String> postData = new HashMap<>();
        String url_side_route = "getcoupons2";
        String ip = getString(R.string.ip);
        // The route is appended directly to the base string from the ip resource, with no
        // separator added.
        String url = ip + url_side_route;
        postData.put("acckey", acckey);
        // doInBackground runs off the main thread, and onPostExecute runs back on it, which is why
        // it may build views directly.
        new getCoupons(postData).execute(url);
    }
    //endregion

    private void setMetricsSlider(ArrayList<coupons_model> coupons_model)
    {
        // Shows the first coupon with matching dots, redraws the dots on every page change, and
        // schedules the timed advance based on the item count at this moment.
        adapterImageSlider.setItems(coupons_model);
        viewPager.setAdapter(adapterImageSlider);
        viewPager.setCurrentItem(0);
        addBottomDots(layout_dots, adapterImageSlider.getCount(), 0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The dot row is rebuilt completely on each page change rather than only
                // re-tinting the old and new dots.
                addBottomDots(layout_dots, adapterImageSlider.getCount(), position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        startAutoSlider(adapterImageSlider.getCount());
    }

    private void addBottomDots(LinearLayout layout_dots, int size, int current)
    {
        // Recreates all size dots as grey circles and tints only the one at current with the
        // primary colour. Sizes and margins are raw pixel values. A size of 0 leaves the row
        // empty, and an out-of-range current throws inside the try, so the error is logged and
        // every dot stays grey.
        ImageView[] dots = new ImageView[size];
        try
        {
            layout_dots.removeAllViews();
            for (int i = 0; i < dots.length; i++)
            {
                dots[i] = new ImageView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
                params.setMargins(10, 10, 10, 10);
                dots[i].setLayoutParams(params);
                dots[i].setImageResource(R.drawable.shape_circle);
                dots[i].setColorFilter(ContextCompat.getColor(activity, R.color.overlay_dark_50), PorterDuff.Mode.SRC_ATOP);
                layout_dots.addView(dots[i]);
            }
            if (dots.length > 0)
            {
                dots[current].setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startAutoSlider(final int count)
    {
        // Advances one page and wraps to the first: with count 3 and the pager on page 2, pos
        // becomes 3, which is not below 3, so it resets to 0; a count of 0 also yields 0.
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                int pos = viewPager.getCurrentItem();
                pos = pos + 1;
                if (pos >= count) pos = 0;
                viewPager.setCurrentItem(pos);
            }
        };
        // Posted once, 6000 ms after this call, on the main-thread handler.
        handler.postDelayed(runnable, 6000);
    }

    /**
     * Static, so it holds no hidden reference to the activity; the activity is passed in
     * explicitly for the inflater and Glide. Its pages are the inflated coupon_ads roots, which
     * isViewFromObject and destroyItem cast to RelativeLayout.
     */
    private static class AdapterImageSlider extends PagerAdapter
    {
        private final Activity act;
        private ArrayList<coupons_model> items;

        private interface OnItemClickListener
        {
            void onItemClick(View view, Model_cards obj);
        }

        public void setOnItemClickListener(final OnItemClickListener onItemClickListener)
        {
        }

        private AdapterImageSlider(Activity activity, ArrayList<coupons_model> items)
        {
            this.act = activity;
            this.items = items;
        }

        @Override
        public int getCount()
        {
            // The constructor and setItems must be given a non-null list, since the count comes
            // straight from it.
            return items.size();
        }

        public coupons_model getItem(int pos)
        {
            return items.get(pos);
        }

        /**
         * Keeps the caller's list reference and tells the pager the data changed, so the pager
         * re-queries the count and positions.
         */
        public void setItems(ArrayList<coupons_model> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object)
        {
            return view == ((RelativeLayout) object);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public @NonNull
        Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            // The coupon is taken with the real position before the position is reduced, so the
            // modulo below affects only the background choice.
            final coupons_model coupons_model = items.get(position);
            LayoutInflater layoutInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.coupon_ads, container, false);
            // Backgrounds cycle in threes: position 4 becomes 1 and gets coupon_shape3, position 5
            // becomes 2 and gets coupon_shape2.
            if(position >= 3)
                position = position % 3;

            ImageView imageView = (ImageView) v.findViewById(R.id.back_image);
            if(position == 0)
                Glide.with(act).load(ContextCompat.getDrawable(act, R.drawable.coupon_shape1)).into(imageView);
            else if(position == 1)
                Glide.with(act).load(ContextCompat.getDrawable(act, R.drawable.coupon_shape3)).into(imageView);
            else
                Glide.with(act).load(ContextCompat.getDrawable(act, R.drawable.coupon_shape2)).into(imageView);

            TextView code           = (TextView) v.findViewById(R.id.code);
            code.setText(coupons_model.getCode());

            TextView message        = (TextView) v.findViewById(R.id.message);
            String msgstr           = "";
            // Only a discount type of exactly "percent" is worded as a percentage; any other value
            // is worded as a flat INR amount.
            if(coupons_model.getDiscountType().equals("percent"))
                msgstr = "Use code '"+coupons_model.getCode()+"'\n and get "+coupons_model.getDiscount()+"% discount on your purchases";
            else
                msgstr = "Use code '"+coupons_model.getCode()+"'\n and get flat "+coupons_model.getDiscount()+"INR discount on your purchases";
            message.setText(msgstr);
            ((ViewPager) container).addView(v);
            // The inflated root is both added to the container and returned as the page key that
            // isViewFromObject compares against.
            return v;
        }

        /**
         * Removes the same root view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object)
        {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }

    /**
     * Inner (non-static) AsyncTask, so it can use the outer token, activity and showdialog; it
     * posts the JSON body, reads a 200 response into one string and turns the "output" array into
     * the coupon slider.
     */
    public class getCoupons extends AsyncTask<String, String, String>
    {
        JSONObject postData;

        public getCoupons(Map<String, String> postData)
        {
            // A null map leaves postData null, and doInBackground then sends no body.
            if (postData != null)
            {
                this.postData = new JSONObject(postData);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                HttpURLConnection conn;

                URL url1 = new URL(params[0]);

                conn = (HttpURLConnection) url1.openConnection();
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The stored token is sent unchanged as the header value, with no scheme prefix
                // added.
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");
                if (postData != null)
                {
                    // getOutputStream connects on its own, so the body is written before the
                    // connect() call below, which then has nothing left to do.
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(postData.toString());
                    wr.flush();
                }
                conn.connect();
                // Only a 200 response is read; every other code, and any exception, ends with a
                // null result.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which is harmless for the JSON this
                    // body is parsed as.
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }
                    return result.toString();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // An empty 200 body opens the timeout dialog; a null result, from an error code or an
            // exception, changes nothing on screen.
            if (result != null && result.isEmpty())
            {
                showdialog("SocketTimeoutException");
            } else
            {
                if (result != null)
                {
                    try
                    {
                        JSONObject json = new JSONObject(result);
                        // opt returns the raw value, so a missing "status" or one that is not the
                        // string "success" shows the failure toast.
                        if (Objects.equals(json.opt("status"), "success"))
                        {
                            // A missing "data" object gives null here, and the next line then
                            // throws; the catch below reports that through showdialog.
                            JSONObject data = json.optJSONObject("data");

                            JSONArray array = data.optJSONArray("output");
                            if (array != null)
                            {
                                couponslist = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    coupons_model coupons_model = new coupons_model();
                                    JSONObject object        = array.optJSONObject(i);
                                    coupons_model.setId(object.optString("_id"));
                                    coupons_model.setTitle(object.optString("title"));
                                    coupons_model.setDescription(object.optString("description"));
                                    coupons_model.setTerms(object.optString("terms"));
                                    coupons_model.setType(object.optString("type"));
                                    coupons_model.setCode(object.optString("code"));
                                    coupons_model.setDiscount(object.optInt("discount"));
                                    coupons_model.setDiscountType(object.optString("discount_type"));
                                    coupons_model.setIsHidden(object.optInt("ishidden"));
                                    // optInt gives 0 for a missing field, so only coupons marked
                                    // with exactly 1 are left out.
                                    if(object.optInt("ishidden") != 1)
                                        couponslist.add(coupons_model);
                                }
                                // The adapter and slider views are first needed once coupons
                                // arrive, so they are looked up here rather than in onCreate.
                                adapterImageSlider  = new AdapterImageSlider(activity, new ArrayList<coupons_model>());

                                layout_dots         = (LinearLayout) findViewById(R.id.layout_dots);
                                viewPager           = (ViewPager) findViewById(R.id.pager);

                                adapterImageSlider.setItems(couponslist);
                                viewPager.setAdapter(adapterImageSlider);
                                viewPager.setCurrentItem(0);
                                addBottomDots(layout_dots, adapterImageSlider.getCount(), 0);
                                // setMetricsSlider then adds the page listener that moves the dots
                                // and schedules the auto-advance.
                                setMetricsSlider(couponslist);
                            }
                        } else
                        {
                            // A response whose status is not "success" only raises a short toast;
                            // the slider stays empty.
                            Toast.makeText(activity, getString(R.string.sertimdialo_failreq), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        showdialog(e.getMessage());
                    }
                }
            }
        }
    }

    public void fetchProducts()
    {
        String url_side_route = "newstorelist2";
        String ip = getString(R.string.ip);
        String url = ip + url_side_route;
        Map<String, String> postData = new HashMap<>();
        // Integer division truncates milliseconds to whole epoch seconds before the value is
        // turned into a string.
        String currentTime = String.valueOf(System.currentTimeMillis()/1000);
        postData.put("time", currentTime);
        postData.put("acckey", acckey);

        // A new single-thread executor runs each fetch, so the network call never blocks the main
        // thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new FetchTask(url, postData, token));
    }

    /**
     * Runs on the executor thread: it posts the request, reads a 200 body, and hands any non-empty
     * text to handleResult. Every view or dialog change it makes goes through runOnUiThread or a
     * main-looper Handler.
     */
    private class FetchTask implements Runnable
    {
        private final String url;
        private final String token;
        private final Map<String, String> postData;

        public FetchTask(String url, Map<String, String> postData, String token)
        {
            this.url = url;
            this.postData = postData;
            this.token = token;
        }

        @Override
        public void run()
        {
            String result = null;
            try
            {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("authorization", token);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null)
                {
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // The map is turned into a JSON object only at send time, so its entries are
                    // sent as one flat object of strings.
                    wr.write(new JSONObject(postData).toString());
                    wr.flush();
                }

                conn.connect();
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK)
                {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder resultBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        resultBuilder.append(line);
                    }
                    result = resultBuilder.toString();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Only a non-empty body from a 200 response reaches handleResult. Otherwise the
            // loading dialog is dismissed and a message is shown.
            if(result != null && !result.isEmpty())
                handleResult(result);
            else
                activity.runOnUiThread(() -> {
                    loaddialog.dismiss();
                    Toast.makeText(activity, "Something went wrong. Please try again", Toast.LENGTH_LONG).show();
                });
        }

        /**
         * Parses the product list on the executor thread and sorts each item into at most one
         * category list by its exact, case-sensitive "type"; a type outside the six checked here
         * is dropped. When the list is empty or missing, the loading dialog is already gone and no
         * tabs are built.
         */
        private void handleResult(String result)
        {
            if (result != null && !result.isEmpty())
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                    // optString gives an empty string for a missing "status", so such a response
                    // takes the failure branch instead of throwing.
                    if (Objects.equals(json.optString("status"), "success"))
                    {
                        loaddialog.dismiss();
                        JSONObject data = json.optJSONObject("data");
                        // As in getCoupons, a missing "data" object leads to a
                        // NullPointerException on this line, which the catch below turns into a
                        // dialog.
                        JSONArray array = data.optJSONArray("output");

                        if (array != null && array.length() > 0)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject object               = array.optJSONObject(i);
                                storepage_output_model outputModel   = new storepage_output_model();
                                outputModel.setId(object.optString("_id"));
                                outputModel.setName(object.optString("item_title"));
                                outputModel.setDesc(object.optString("item_description"));
                                // Missing numeric fields read as 0 through optInt, while the two
                                // optDouble times read as NaN when absent.
                                outputModel.setPrice(object.optInt("price"));
                                outputModel.setType(object.optString("type"));
                                outputModel.setOffPrice(object.optInt("off_price"));
                                outputModel.setValidity(object.optInt("validity"));
                                outputModel.setStartTime(object.optDouble("start_time"));
                                outputModel.setEndTime(object.optDouble("end_time"));
                                outputModel.setOffer(object.optInt("offer"));
                                outputModel.setPaymentType(object.optString("paymentType"));

                                JSONArray imagesArray = object.optJSONArray("images");
                                ArrayList<String> imageUrls = new ArrayList<>();
                                if (imagesArray != null && imagesArray.length() > 0)
                                {
                                    for (int j = 0; j < imagesArray.length(); j++)
                                    {
                                        imageUrls.add(imagesArray.getString(j));
                                    }
                                }
                                // Images are set only when the array has at least one entry;
                                // otherwise the model keeps whatever its own default is.
                                if (imageUrls.size() > 0)
                                {
                                    outputModel.setImages(imageUrls);
                                }
                                outputModel.setImagesrc(object.optString("imagesrc"));
                                // "renewals" items fill the list that the Licenses tab shows.
                                if (Objects.equals(outputModel.getType(), "renewals")) license_array.add(outputModel);
                                if (Objects.equals(outputModel.getType(), "premium")) premium_array.add(outputModel);
                                if (Objects.equals(outputModel.getType(), "devices")) devices_array.add(outputModel);
                                if (Objects.equals(outputModel.getType(), "amc")) amc_array.add(outputModel);
                                if (Objects.equals(outputModel.getType(), "accessories")) accessories_array.add(outputModel);
                                if (Objects.equals(outputModel.getType(), "combos")) combos_array.add(outputModel);
                            }
                            // setTabs touches views, so it is posted to the main looper; the
                            // message also waits behind onCreate if that has not finished yet.
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setTabs();
                                }
                            });
                        }
                    }
                    else
                    {
                        loaddialog.dismiss();
                        // handleResult runs on the executor thread; toasts and dialogs need the main one.
                        activity.runOnUiThread(() -> Toast.makeText(activity, "Something went wrong. Please try again", Toast.LENGTH_LONG).show());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Parsing errors, including a missing "data" object, are shown through
                    // showdialog, which must run on the main thread.
                    activity.runOnUiThread(() -> showdialog(e.getMessage()));
                }
            }
        }
    }

    public void isDbConnected()
    {
        // Rebuilds the client with the authtoken read from preferences; the call is queued, and
        // its callbacks run after onCreate has already compared versions.
        retrofit = Retro.getLocalClient(authtoken);
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Call<splashscreen_response_model> call = apiInterface.getDBstat(acckey);
        call.enqueue(new Callback<splashscreen_response_model>()
        {
            @Override
            public void onResponse(@NonNull Call<splashscreen_response_model> call, @NonNull Response<splashscreen_response_model> response)
            {
                // Only a body whose status is "success" updates anything; other statuses, an
                // "Unauthorized token" message and network failures leave preferences as they
                // were.
                if (response.body() != null)
                {
                    if (response.body() != null && response.body().getStatus().toString().equals("success"))
                    {
                        SharedPreferences sharedPreferences = getSharedPreferences("IDvalue", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        String authtoken = response.body().getData();
                        String account_type = response.body().getAccountType();
                        int reg_time = response.body().getTime();
                        int isreviewed = response.body().getIsreviewed();
                        int lastloginrev = response.body().getLastrev();
                        int isPremium = response.body().getPremium();
                        // The premium flag is kept only while its validity, in epoch seconds, is
                        // not earlier than now; with isPremium 1 and a validity already passed, 0
                        // is stored.
                        int premiumValidity = (response.body().getPremiumValidity() >= (System.currentTimeMillis() / 1000L)) ? isPremium : 0;
                        ArrayList<String> adminAppTokens = response.body().getAdminAppToken();

                        editor.putString("AuthToken", authtoken);
                        editor.putInt("isPremium", premiumValidity);
                        editor.putString("accountType", account_type);
                        editor.putInt("regtime", reg_time);
                        editor.putInt("isreviewed", isreviewed);
                        editor.putInt("lastrev", lastloginrev);
                        // The admin token list is stored as a single JSON array string through
                        // Gson.
                        editor.putString("adminAppToken", new Gson().toJson(adminAppTokens));
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so accountSetting, called just below, already reads the new
                        // AuthToken.
                        editor.apply();

                        // Both follow-up calls run only after a successful session check, so they
                        // use the refreshed token.
                        getVersion();
                        accountSetting();
                    }
                    else if (response.body() != null)
                    {
                        if ("Unauthorized token".equals(response.body().getMessage()))
                        {
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<splashscreen_response_model> call, @NonNull Throwable t)
            {
            }
        });
    }

    public void getVersion()
    {
        // Uses the web client, which is built without the auth token.
        final Call<NewUpdate> call = Retro.getwebClient().create(APIInterface.class).checkforupdate();
        call.enqueue(new Callback<NewUpdate>()
        {
            @Override
            public void onResponse(@NonNull Call<NewUpdate> call, @NonNull Response<NewUpdate> response)
            {
                if (response.body() != null)
                {
                    NewUpdate newUpdate = response.body();
                    if (newUpdate.getStatus().equals("success"))
                    {
                        try
                        {
                            SharedPreferences.Editor editor = getSharedPreferences("IDvalue", MODE_PRIVATE).edit();
                            // commit writes synchronously; the new minimum takes effect the next
                            // time initComponent reads it, not in the running onCreate.
                            editor.putInt("minUpVersion", newUpdate.getVersion());
                            editor.putString("updateDesc", newUpdate.getDesc());
                            editor.putString("isUpSkippable", newUpdate.getIs_skipable());
                            editor.commit();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<NewUpdate> call, @NonNull Throwable t)
            {
            }
        });
    }

    public void accountSetting()
    {
        // Reads the token from preferences rather than the field, to pick up the value
        // isDbConnected has just stored.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IDvalue", MODE_PRIVATE);
        String email = sharedPreferences.getString("UserEmail", "");
        String authtoken = sharedPreferences.getString("AuthToken", "");
        Call<vehicledetails_res_model> call = Retro.getLocalClient(authtoken).create(APIInterface.class).getvehiclesdetails(acckey);
        call.enqueue(new Callback<vehicledetails_res_model>()
        {
            @Override
            public void onResponse(@NonNull Call<vehicledetails_res_model> call, @NonNull Response<vehicledetails_res_model> response)
            {
                if (response.body() != null && response.body().getStatus().equals("success"))
                {
                    try
                    {
                        vehicledetails_data_model data = response.body().getData();
                        // The returned token is committed before the vehicle loop, so it is saved
                        // even if parsing a later vehicle throws.
                        String newtoken = data.getToken();
                        SharedPreferences.Editor editor = activity.getSharedPreferences("IDvalue", MODE_PRIVATE).edit();
                        editor.putString("AuthToken", newtoken);
                        editor.commit();
                        ArrayList<vehicledetails_output_model> outputModelArrayList = (ArrayList<vehicledetails_output_model>) data.getOutput();
                        StringBuilder originalphones = new StringBuilder();
                        long currentTime = System.currentTimeMillis() / 1000L;
                        long expiryTime, amcexpiryTime;
                        if (outputModelArrayList != null)
                        {
                            for (int i = 0; i < outputModelArrayList.size(); i++)
                            {
                                if (outputModelArrayList.get(i).getLicExp() != null)
                                {
                                    // Licence expiry arrives as a string of epoch seconds; a
                                    // non-numeric value throws here, the catch below logs it, and
                                    // the vehicle list and car ids are then not written.
                                    expiryTime = Long.parseLong(outputModelArrayList.get(i).getLicExp());
                                    if (currentTime < expiryTime)
                                    {
                                        // Fewer than 1296000 seconds left marks a licence
                                        // "warning": with expiry now+1,000,000 it is a warning,
                                        // with now+2,000,000 it is active. An expiry equal to now
                                        // or earlier falls to "suspended".
                                        if ((expiryTime - currentTime) < 1296000L)
                                        {
                                            outputModelArrayList.get(i).setStatus("warning");
                                        } else
                                        {
                                            outputModelArrayList.get(i).setStatus("active");
                                        }
                                        /*Appending the car ids of unexpired licences*/
                                        originalphones.append(outputModelArrayList.get(i).getCarId()).append(",");
                                    } else
                                    {
                                        outputModelArrayList.get(i).setStatus("suspended");
                                    }

                                    /*Handling Amc */
                                    if (outputModelArrayList.get(i).getAmc_exp() != null && !outputModelArrayList.get(i).getStatus().equals("suspended"))
                                    {
                                        amcexpiryTime = Long.parseLong(outputModelArrayList.get(i).getAmc_exp());
                                        if ((amcexpiryTime - currentTime) < 7 * 24 * 60 * 60)
                                        {
                                            outputModelArrayList.get(i).setAmc_status("warning");
                                        }

                                        if (currentTime > amcexpiryTime)
                                        {
                                            outputModelArrayList.get(i).setAmc_status("expired");

                                        } else
                                        {
                                            outputModelArrayList.get(i).setAmc_status("active");
                                        }
                                    } else
                                    {
                                        outputModelArrayList.get(i).setAmc_status("active");
                                    }

                                } else
                                {
                                    // A vehicle with no licence expiry is marked "na", counted as
                                    // AMC active, and its car id is still added to the id list.
                                    outputModelArrayList.get(i).setStatus("na");
                                    outputModelArrayList.get(i).setAmc_status("active");
                                    originalphones.append(outputModelArrayList.get(i).getCarId()).append(",");
                                }
                            }
                            // The TypeToken keeps the element type of the generic list for Gson
                            // when it writes the whole list into preferences.
                            String vhregex = new Gson().toJson(outputModelArrayList, new TypeToken<ArrayList<vehicledetails_output_model>>()
                            {
                            }.getType());
                            // Both the vehicle JSON and the car id text are written together, in
                            // one commit, only when the output list is present.
                            String orgphnstr = originalphones.toString();
                            editor.putString("myvehicles", vhregex);
                            editor.putString("orgphones", orgphnstr);
                            editor.commit();
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(response.body() != null)
                {
                    if ("Unauthorized token".equals(response.body().getMessage()))
                    {

                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<vehicledetails_res_model> call, @NonNull Throwable t)
            {

            }
        });
    }

    /**
     * Static, so getItem reads the outer static deeplink, deeplink_plan and passedCarId at the
     * moment each page is created. Every fragment gets all six lists and a title key; only the
     * "All" page of the deep-link layout receives the link values, and all others get "no".
     */
    private static class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {
        int totalTabs;
        ArrayList<storepage_output_model> license_array = new ArrayList<>();
        ArrayList<storepage_output_model> premium_array = new ArrayList<>();
        ArrayList<storepage_output_model> devices_array = new ArrayList<>();
        ArrayList<storepage_output_model> amc_array = new ArrayList<>();
        ArrayList<storepage_output_model> accessories_array = new ArrayList<>();
        ArrayList<storepage_output_model> combos_array;

        public SectionsPagerAdapter(FragmentManager fm, int numOfTabs, ArrayList<storepage_output_model> license, ArrayList<storepage_output_model> premium, ArrayList<storepage_output_model> devices, ArrayList<storepage_output_model> amc, ArrayList<storepage_output_model> accessories, ArrayList<storepage_output_model> combos)
        {
            // With this behaviour only the page on screen is resumed, and pages kept alive
            // offscreen stay at the started state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.totalTabs = numOfTabs;
            this.license_array = license;
            this.premium_array = premium;
            this.devices_array = devices;
            this.amc_array = amc;
            this.accessories_array = accessories;
            this.combos_array = combos;
        }

        @NonNull
        @Override
        public Fragment getItem(int index)
        {
            // The same deeplink test setTabs used, read at creation time, picks which fragment
            // stands at each index; if deeplink changed between the two, the indexes would no
            // longer line up with the tab titles.
            if(deeplink.equals("no"))
            {
                switch (index)
                {
                    case 0:
                        return new Store_items("Licenses", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, "no", "no", passedCarId);
                    case 1:
                        return new Store_items("Premium", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, "no", "no", passedCarId);
                    case 2:
                        return new Store_items("amc", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, "no", "no", passedCarId);
                    default:
                        return null;
                }
            }
            else
            {
                switch (index)
                {
                    case 0:
                        return new Store_items("All", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, deeplink, deeplink_plan, passedCarId);
                    case 1:
                        return new Store_items("Licenses", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, "no", "no", passedCarId);
                    case 2:
                        return new Store_items("Premium", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, "no", "no", passedCarId);
                    case 3:
                        return new Store_items("amc", license_array, premium_array, devices_array, amc_array, accessories_array, combos_array, "no", "no", passedCarId);
                    default:
                        return null;
                }
            }
        }

        @Override
        public int getCount()
        {
            // Equals the tab count setTabs passed in, so the pager creates exactly one page per
            // tab.
            return totalTabs;
        }
    }
}
