/*
 * Runs the app's main screen. It reads the session and account flags stored in the "IDvalue"
 * preferences, reports the login time to the server and registers notification channels. It then
 * either sends the user to a licence or subscription screen or picks the first fragment for the
 * content area. A custom bottom bar of five LinearLayout items swaps fragments through
 * openFragment and recolours itself through refreshMenu, and each bar click picks a demo fragment
 * when accountType trims to "Demo". The end drawer opens other screens and handles logout, where
 * RemoveToken posts the push token on a worker thread and UnsetToken then clears the stored
 * session through logout.
 */
package io.carx.CarX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.MyLicence.LicBlockActivity;
import io.carx.CarX.ui.MyLicence.Licence;
import io.carx.CarX.ui.MyLicence.LicenseBotNavFrag;
import io.carx.CarX.ui.MyLicence.SubscriptionBlockActivity;
import io.carx.CarX.ui.MyLicence.SubscriptionFailedActivity;
import io.carx.CarX.ui.NewPremium.NewPremiumActivity;
import io.carx.CarX.ui.NewPremium.NewPremiumFragment;
import io.carx.CarX.ui.ProfileActivity.ProfileActivity;
import io.carx.CarX.ui.alerts.Alerts;
import io.carx.CarX.ui.bookGps.NewDemoFragment;
import io.carx.CarX.ui.dashboard.Dashboard;
import io.carx.CarX.ui.forcedDownload.ForcedDownloadFragment;
import io.carx.CarX.ui.home.NewVehcilesFrag;
import io.carx.CarX.ui.openApp.OpenAppDashboard;
import io.carx.CarX.ui.openApp.OpenAppVehicles;
import io.carx.CarX.ui.rasaChat.RasaChatActivity;
import io.carx.CarX.ui.settings.OrderHistory;
import io.carx.CarX.ui.settings.SupportActivity;
import io.carx.CarX.ui.trips.TripsAndStat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Nearly all state sits in fields filled once by iniComponent, so the click listeners registered
 * there read the values loaded when the activity was created, not later preference changes.
 */
public class Home extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context for intents and preferences, including from
     * the worker thread that RemoveToken starts.
     */
    Activity activity;
    boolean update = false;
    /**
     * Only the value 1 hides the premium dot. The preference defaults to 0 and logout resets it to
     * 0.
     */
    int isPremium = 0;
    public BottomNavigationView bottom_nav;
    /**
     * Loaded by iniComponent with "" as the default for every key except isUpSkippable, which
     * defaults to "yes". licBlk, amcBlk, sub_warn, failed_warn and lic_amc_warn are compared with
     * "yes", isLicense with "inactive", and accountType with "Demo" after trimming.
     */
    String token, email, acckey, phone, name, fbtoken, accountType, isLicense, licBlk, amcBlk, isUpSkippable, updateDescription, sessionId, sub_warn, failed_warn, sub_paused,lic_amc_warn;
    /**
     * Defaults to the app's own current_version when the server value was never stored.
     */
    int minUpversion;

    TextView orgname, orgphone;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private OkHttpClient client;
    Toolbar toolbar;
    /**
     * onBackPressed falls through to the default handling only when this equals "sgdf". With its
     * initial value "normal", a back press is consumed and does nothing.
     */
    String check="normal";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        Tools.getInternetState(this);
        // The default Firebase app is initialised before the Analytics, Auth and In-App Messaging
        // instances below are requested.
        FirebaseApp.initializeApp(this);

// Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one select_content event with fixed item id, name and type each time this activity
        // is created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_123");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        //get instance of drawerlayout
        drawerLayout = findViewById(R.id.drawer_layout);

        //initialize navigation view
        navigationView = findViewById(R.id.navigation_view);

        //get header of navigation view
        View headerView = navigationView.getHeaderView(0);
        // These header views get the user's name and phone in iniComponent, so they must be looked
        // up before iniComponent runs.
        orgname = headerView.findViewById(R.id.orgname);
        orgphone = headerView.findViewById(R.id.orgphone);



        //bring to front
        navigationView.bringToFront();

        //initialize actionbardrawertoggle i.e the hamburger button to open
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as a drawer listener so its indicator follows the drawer;
        // syncState aligns it with the drawer's current state.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        askPermissions();
        // Runs last because it writes into the header views found above and reads every stored
        // flag.
        iniComponent();
    }

    //setting the application locale
    public void setLocale(String lang) {
        // Builds a fresh Configuration holding only the locale and applies it to the base
        // context's resources. It also makes the locale the JVM default, so Locale.getDefault()
        // calls elsewhere see it too.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Recolours all five bottom-bar items so that only selectedId is bold and in colorPrimaryDark,
     * while the rest are normal weight and grey_40; an id matching no item greys them all. The
     * casts assume a fixed child order: items 1 to 3 hold the icon at index 0 and the label at
     * index 1 directly, while item 5 and premium wrap both in a ConstraintLayout. Reordering the
     * layout would throw ClassCastException here.
     */
    private void refreshMenu(int selectedId) {

        int activeColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        int inactiveColor = ContextCompat.getColor(this, R.color.grey_40);

// menu 1
        LinearLayout menu1 = findViewById(R.id.nav_menu_1);
        ImageView menu1_img = (ImageView) menu1.getChildAt(0);
        // SRC_IN replaces the icon's opaque pixels with the chosen colour while keeping its shape.
        menu1_img.setColorFilter(selectedId == R.id.nav_menu_1 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);
        TextView menu1_txt = (TextView) menu1.getChildAt(1);
        menu1_txt.setTextColor(selectedId == R.id.nav_menu_1 ? activeColor : inactiveColor);
        menu1_txt.setTypeface(Typeface.defaultFromStyle(selectedId == R.id.nav_menu_1 ? Typeface.BOLD : Typeface.NORMAL));

// menu 2
        LinearLayout menu2 = findViewById(R.id.nav_menu_2);
        ImageView menu2_img = (ImageView) menu2.getChildAt(0);
        menu2_img.setColorFilter(selectedId == R.id.nav_menu_2 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);
        TextView menu2_txt = (TextView) menu2.getChildAt(1);
        menu2_txt.setTextColor(selectedId == R.id.nav_menu_2 ? activeColor : inactiveColor);
        menu2_txt.setTypeface(Typeface.defaultFromStyle(selectedId == R.id.nav_menu_2 ? Typeface.BOLD : Typeface.NORMAL));

// menu 3
        LinearLayout menu3 = findViewById(R.id.nav_menu_3);
        ImageView menu3_img = (ImageView) menu3.getChildAt(0);
        menu3_img.setColorFilter(selectedId == R.id.nav_menu_3 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);
        TextView menu3_txt = (TextView) menu3.getChildAt(1);
        menu3_txt.setTextColor(selectedId == R.id.nav_menu_3 ? activeColor : inactiveColor);
        menu3_txt.setTypeface(Typeface.defaultFromStyle(selectedId == R.id.nav_menu_3 ? Typeface.BOLD : Typeface.NORMAL));

// menu 5
        LinearLayout menu5 = findViewById(R.id.nav_menu_5);
        // Unlike items 1 to 3, the icon and label here sit one level deeper, inside a
        // ConstraintLayout.
        ConstraintLayout menu5_c = (ConstraintLayout) menu5.getChildAt(0);
        TextView menu5_txt = (TextView) menu5_c.getChildAt(1);
        menu5_txt.setTextColor(selectedId == R.id.nav_menu_5 ? activeColor : inactiveColor);
        menu5_txt.setTypeface(Typeface.defaultFromStyle(selectedId == R.id.nav_menu_5 ? Typeface.BOLD : Typeface.NORMAL));
        ImageView menu5_img = (ImageView) menu5_c.getChildAt(0);
        menu5_img.setColorFilter(selectedId == R.id.nav_menu_5 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);

// premium menu
        LinearLayout menu6 = findViewById(R.id.premium_nav);
        ConstraintLayout menu6_c = (ConstraintLayout) menu6.getChildAt(0);
        TextView menu6_txt = (TextView) menu6_c.getChildAt(1);
        menu6_txt.setTextColor(selectedId == R.id.premium_nav ? activeColor : inactiveColor);
        menu6_txt.setTypeface(Typeface.defaultFromStyle(selectedId == R.id.premium_nav ? Typeface.BOLD : Typeface.NORMAL));
        ImageView menu6_img = (ImageView) menu6_c.getChildAt(0);
        menu6_img.setColorFilter(selectedId == R.id.premium_nav ? activeColor : inactiveColor, PorterDuff.Mode.SRC_IN);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //saving the last login activity in the database
    public void savelastlogin() {
        // Whole seconds since the epoch, with the milliseconds truncated; for example
        // 1700000000123 ms becomes 1700000000.
        long unixTime = System.currentTimeMillis() / 1000L;
        String version = getString(R.string.current_version);
        // A new client with 30-second connect, write and read timeouts is built on every call and
        // stored in the client field.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // acckey and token come from preferences with "" as the default, so a missing session
        // still sends a request, just with empty values.
        RequestBody formBody = new FormBody.Builder()
                .add("acckey", acckey)
                .add("logtime", Long.toString(unixTime))
                .add("version", version)
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.ip) + "setlastlogininfo") //baseurl+setlastlogininfo
                .post(formBody)
                .addHeader("authorization", token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // Sent asynchronously on an OkHttp thread. The response is never read, so a failure
        // appears only in the log and never reaches the user.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.e("#logtime", e.toString());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
            }
        });
    }


    //getting the values from shared preferences
    public void iniComponent() {
        SharedPreferences ps;
        // Mode 0 is MODE_PRIVATE; the same "IDvalue" file is read by RemoveToken and cleared by
        // logout.
        ps = getSharedPreferences("IDvalue", 0);

        //getting values from the shared preferences globally
        email = ps.getString("UserEmail", "");
        token = ps.getString("AuthToken", "");
        acckey = ps.getString("acckey", "");
        accountType = ps.getString("accountType", "");
        isPremium = ps.getInt("isPremium", 0);
        sessionId = ps.getString("UserEmail", "");
        isLicense = ps.getString("isLicense", "");
        licBlk = ps.getString("licBlk", "");
        amcBlk = ps.getString("amcBlk", "");
        lic_amc_warn = ps.getString("lic_amc_warn", "");
        // Precondition: the current_version string must parse as an int, or this throws
        // NumberFormatException before the screen is set up.
        minUpversion = ps.getInt("minUpVersion", Integer.parseInt(activity.getString(R.string.current_version)));
        isUpSkippable = ps.getString("isUpSkippable", "yes");
        updateDescription = ps.getString("updateDesc", "");
        sub_warn = ps.getString("sub_warn", ""); //subscription warning
        failed_warn = ps.getString("failed_warn", ""); //failed warning
        sub_paused = ps.getString("sub_paused", ""); //subscription paused
        phone = ps.getString("phone", "");
        name = ps.getString("UserName", "");
        fbtoken = ps.getString("UserToken", "");

        // Extras may be null when Home is started without any, which the next check allows for.
        Bundle b = getIntent().getExtras();

        //set the value of orgname and orgphone
        orgname.setText(name);
        orgphone.setText(phone);


        // False when there are no extras or the key is absent.
        boolean premium_redirect = b == null ? false : b.getBoolean("premium_redirect");

        if (isPremium == 1) {
            ImageView imageView1 = findViewById(R.id.premium_dot);
            imageView1.setVisibility(View.GONE);
        }

        //checking google play service available
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS asks the platform to prompt the user to install or update
        // Play services; the result is not awaited and setup continues.
        int statusCode = googleAPI.isGooglePlayServicesAvailable(this);
        if (statusCode != ConnectionResult.SUCCESS)
            googleAPI.makeGooglePlayServicesAvailable(this);

        //save the last login time
        savelastlogin();


        //getting view componet initaialized
        toolbar = findViewById(R.id.toolbar);
        bottom_nav = findViewById(R.id.bottom_navigation);


        // Must run before any getSupportActionBar() call below; requireNonNull throws
        // NullPointerException when there is no action bar.
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);

        //setting notification channel
        setNotificationChannels();

        // Set a click listener.
        FirebaseInAppMessaging.getInstance().addClickListener((inAppMessage, action) -> {
            Intent intent = new Intent(activity, NewPremiumActivity.class);
            activity.startActivity(intent);
        });

        //licence inactivate screen
        if (isLicense.equals("inactive")) {
            String licCarId = ps.getString("licCarId", "");
            String licVehNum = ps.getString("licVehNum", "");

            Intent intent = new Intent(activity, AddVehicleWithQrStable.class);
            intent.putExtra("paystatus", "homeresume");
            intent.putExtra("licCarId", licCarId);
            intent.putExtra("licVehNum", licVehNum);
            activity.startActivity(intent);
        }

        //license block screeen
        if (licBlk.equals("yes")) {
            Intent intent = new Intent(activity, LicBlockActivity.class);
            intent.putExtra("red_status", "renewals");
            activity.startActivity(intent);
        } else if (amcBlk.equals("yes")) {
            Intent intent = new Intent(activity, LicBlockActivity.class);
            intent.putExtra("red_status", "amc");
            activity.startActivity(intent);
            //subscription warning screen
        } else if (sub_warn.equals("yes")) {
            Intent intent = new Intent(activity, SubscriptionBlockActivity.class);
            activity.startActivity(intent);
            finishAffinity();
        } else if (failed_warn.equals("yes")) {
            Intent intent = new Intent(activity, SubscriptionFailedActivity.class);
            activity.startActivity(intent);
            finishAffinity();
        }

        // Example: premium_redirect true with accountType " Demo " trims to "Demo" and opens
        // OpenAppDashboard without changing the bar highlight; any other type opens the premium
        // fragment with the toolbar hidden.
        if (premium_redirect) {
            if (accountType.trim().equals("Demo")) {
                openFragment(new OpenAppDashboard());
                toolbar.setVisibility(View.VISIBLE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.menu_home));

            } else {
                openFragment(new NewPremiumFragment());
                toolbar.setVisibility(View.GONE);
                refreshMenu(R.id.premium_nav);
            }
        }
        else {
                    // This runs before the Demo check, so a licence/AMC warning shows the licence
                    // tab with a yellow dot even for demo accounts.
                    if(lic_amc_warn.equals("yes")) {
                        changeLicenseColor("yellow");
                        refreshMenu(R.id.nav_menu_5);
                        openFragment(new LicenseBotNavFrag());
                        toolbar.setVisibility(View.VISIBLE);
                        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.home_mylic));

                    } else {
                        // The default path highlights the home item. Only the non-demo branch sets
                        // the toolbar visibility explicitly.
                        if (accountType.trim().equals("Demo")) {
                            openFragment(new OpenAppDashboard());
                            refreshMenu(R.id.nav_menu_3);
                        } else {
                            //set the default fragment
                            openFragment(new Dashboard());
                            toolbar.setVisibility(View.VISIBLE);
                            refreshMenu(R.id.nav_menu_3);
                        }
                    }
        }
        //initialize the menu items
                LinearLayout menu1 = findViewById(R.id.nav_menu_1);
                LinearLayout menu2 = findViewById(R.id.nav_menu_2);
                LinearLayout menu3 = findViewById(R.id.nav_menu_3);

                LinearLayout menu5view = findViewById(R.id.nav_menu_5);
                LinearLayout menu6view = findViewById(R.id.premium_nav);

        //handling the click listner for the menu items
        menu1.setOnClickListener(view -> {
            refreshMenu(R.id.nav_menu_1);
            if (!accountType.trim().equals("Demo")) {
                openFragment(new TripsAndStat());
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.home_tripsts));
                toolbar.setVisibility(View.VISIBLE);
            } else {
                openFragment(new NewDemoFragment());
                toolbar.setVisibility(View.VISIBLE);
                Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.home_tripsts));
            }
        });

        menu2.setOnClickListener(view -> {
            refreshMenu(R.id.nav_menu_2);
            if (!accountType.trim().equals("Demo")) {
                openFragment(new NewVehcilesFrag());
            } else {
                openFragment(new OpenAppVehicles());
            }
            toolbar.setVisibility(View.VISIBLE);
            Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.home_vehicles));
        });

        menu3.setOnClickListener(view -> {
            refreshMenu(R.id.nav_menu_3);
            toolbar.setVisibility(View.VISIBLE);
            // Uses the literal "Home" where the other items use string resources, so this title
            // does not follow setLocale.
            Objects.requireNonNull(getSupportActionBar()).setTitle("Home");

            if (accountType.trim().equals("Demo")) {
                openFragment(new OpenAppDashboard());
            } else {
                openFragment(new Dashboard());
            }
        });

        menu6view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshMenu(R.id.premium_nav);
                if (!accountType.trim().equals("Demo")) {
                    openFragment(new NewPremiumFragment());
                    // Non-demo users get the premium fragment with the toolbar hidden; the title
                    // is still set so it is ready when another tab shows the toolbar again.
                    toolbar.setVisibility(View.GONE);
                    Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.store_premium));
                } else {
                    openFragment(new NewDemoFragment());
                    toolbar.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.store_premium));
                }
            }
        });

        menu5view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshMenu(R.id.nav_menu_5);
                if (!accountType.trim().equals("Demo")) {
                    openFragment(new LicenseBotNavFrag());
                    toolbar.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.home_mylic));

                } else {
                    openFragment(new NewDemoFragment());
                    toolbar.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.home_mylic));
                }
            }
        });

        //profile and order click event handler
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The dialog needs the activity itself as its context, not the application
                // context.
                Context context = Home.this;
                switch (menuItem.getItemId()) {
                    case R.id.my_profile:
                        Intent intent1 = new Intent(activity, ProfileActivity.class);
                        activity.startActivity(intent1);
                        break;
                    case R.id.my_order:
                        Intent intent2 = new Intent(activity, OrderHistory.class);
                        activity.startActivity(intent2);
                        break;
                    case R.id.my_alerts:
                        Intent intent3 = new Intent(activity, Alerts.class);
                        activity.startActivity(intent3);
                        break;
                    case R.id.my_license:
                        Intent intent4 = new Intent(activity, Licence.class);
                        startActivity(intent4);
                        break;
                    case R.id.my_ai_chat:
                        Intent intent5 = new Intent(activity, RasaChatActivity.class);
                        activity.startActivity(intent5);
                        break;
                    case R.id.logout:
                        //logout code
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(getString(R.string.proact_logout));
                        builder.setMessage(getString(R.string.proact_rusure));

                        // signOut runs right away on the main thread. RemoveToken then posts the
                        // push token on a worker thread, and its completion calls logout, which
                        // clears preferences and opens Signin whether or not the request
                        // succeeded.
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            Toast.makeText(context, "Logging out !!", Toast.LENGTH_LONG).show();
                            //remove the push token on the server
                            RemoveToken(fbtoken);
                            FirebaseAuth.getInstance().signOut();
                            dialog.dismiss();
                        });

                        builder.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        break;
                    default:
                        break;
                }
                // close drawer when item is tapped
                drawerLayout.closeDrawer(GravityCompat.END);
                return true;

            }
        });
    }

    public void openSignin() {
        startActivity(new Intent(activity, Signin.class));
    }

    //setting notification channel
    private void setNotificationChannels() {
        // Notification channels exist only from API 26 onward, so older devices skip this
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            List<NotificationChannel> channelList = notificationManager.getNotificationChannels();
            // Channels are created only when fewer than 5 already exist, while six are defined
            // below. For an id that already exists, Android keeps its earlier sound and vibration
            // settings, so changes here do not reach installed channels.
            if (channelList == null || channelList.size() < 5) {
                List<NotificationChannel> notificationChannelList = new ArrayList<>();
                // No delay (0 ms), then 500 ms of vibration.
                long[] vibrationPattern = {0, 500};

                int color = ContextCompat.getColor(getApplicationContext(), R.color.white);
                // One attributes object is shared by every channel's sound.
                AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

                NotificationChannel notificationChannel1 = NotificationHelper.createChannel("engineon", "Ignition on", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel1.setName("Ignition on");
                notificationChannel1.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/ignition_on"), attributes);
                notificationChannel1.setLightColor(color);
                notificationChannel1.setVibrationPattern(vibrationPattern);
                notificationChannel1.enableVibration(true);
                notificationChannel1.setShowBadge(true);
                notificationChannelList.add(notificationChannel1);

                NotificationChannel notificationChannel2 = NotificationHelper.createChannel("engineoff", "Ignition off", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel2.setName("Ignition off");
                notificationChannel2.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/ignition_off"), attributes);
                notificationChannel2.setLightColor(color);
                notificationChannel2.setVibrationPattern(vibrationPattern);
                notificationChannel2.enableVibration(true);
                notificationChannel2.setShowBadge(true);
                notificationChannelList.add(notificationChannel2);

                NotificationChannel notificationChannel3 = NotificationHelper.createChannel("overspeed", "Overspeed", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel3.setName("Overspeed");
                notificationChannel3.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/overspeed"), attributes);
                notificationChannel3.setLightColor(color);
                notificationChannel3.setVibrationPattern(vibrationPattern);
                notificationChannel3.enableVibration(true);
                notificationChannel3.setShowBadge(true);
                notificationChannelList.add(notificationChannel3);

                NotificationChannel notificationChannel4 = NotificationHelper.createChannel("greendriving", "GreenDriving", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel4.setName("GreenDriving");
                // The greendriving and geofence channels share the car_beep sound.
                notificationChannel4.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/car_beep"), attributes);
                notificationChannel4.setLightColor(color);
                notificationChannel4.setVibrationPattern(vibrationPattern);
                notificationChannel4.enableVibration(true);
                notificationChannel4.setShowBadge(true);
                notificationChannelList.add(notificationChannel4);

                NotificationChannel notificationChannel5 = NotificationHelper.createChannel("geofence", "Geofence", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel5.setName("Geofence");
                notificationChannel5.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/car_beep"), attributes);
                notificationChannel5.setLightColor(color);
                notificationChannel5.setVibrationPattern(vibrationPattern);
                notificationChannel5.enableVibration(true);
                notificationChannel5.setShowBadge(true);
                notificationChannelList.add(notificationChannel5);

                NotificationChannel notificationChannel6 = NotificationHelper.createChannel("parking", "Parking", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel6.setName("Parking");
                notificationChannel6.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/parking"), attributes);
                notificationChannel6.setLightColor(color);
                notificationChannel6.setVibrationPattern(vibrationPattern);
                notificationChannel6.enableVibration(true);
                notificationChannel6.setShowBadge(true);

                notificationChannelList.add(notificationChannel6);
                // A single call registers all six channels.
                notificationManager.createNotificationChannels(notificationChannelList);
            }
        }
    }

    /**
     * Switches to the vehicles tab like the bar's second item, but with the literal title
     * "Vehicles" instead of the home_vehicles string.
     */
    public void trackNow(){
        refreshMenu(R.id.nav_menu_2);
        openFragment(new NewVehcilesFrag());
        toolbar.setVisibility(View.VISIBLE);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Vehicles");
    }

    /**
     * Demo counterpart of trackNow: same tab and title, but with the OpenAppVehicles fragment.
     */
    public void trackNowOpenapp(){
        refreshMenu(R.id.nav_menu_2);
        openFragment(new OpenAppVehicles());
        toolbar.setVisibility(View.VISIBLE);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Vehicles");
    }

    //for changing the color of the license menu based on the wanrnings
    public void changeLicenseColor(String status) {
        if (status.equals("red")) {
            ImageView imageView2 = findViewById(R.id.license_dot);
            imageView2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.red_500)));
        } else if (status.equals("yellow")) {
            ImageView imageView2 = findViewById(R.id.license_dot);
            imageView2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.yellow_700)));
        }
    }

    //referesh dashboard function
    public void refreshDashboard() {
        // Replaces the content with a new Dashboard without touching the bar highlight or the
        // toolbar.
        openFragment(new Dashboard());
    }

    //show the forced download screen full height
    public void forceDownload(String data) {
        // Hides both bars and drops the container's bottom margin to 0 so the fragment fills the
        // screen. The cast requires the container's layout params to be MarginLayoutParams.
        bottom_nav.setVisibility(View.GONE);
        openFragment(new ForcedDownloadFragment(data));
        toolbar.setVisibility(View.GONE);
        FragmentContainerView fragmentContainer = findViewById(R.id.nav_host_fragment);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
        params.bottomMargin = 0;
        fragmentContainer.setLayoutParams(params);
    }

    //opening Fragments
    void openFragment(Fragment fragment) {
        // A null fragment is ignored. Each replace is tagged with the fragment's simple class name
        // and pushed on the back stack. A failing commit, such as IllegalStateException after the
        // state has been saved, shows a non-cancelable WentWrong dialog instead of crashing.
        if (fragment != null)
            try {

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nav_host_fragment, fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } catch (Exception e) {
                WentWrong dialog = new WentWrong(Home.this, "Alert", "Something went wrong. Please try again after sometime.");
                dialog.setCancelable(false);
                dialog.show();
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        menu.hasVisibleItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.action_settings) {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }
            return true;
        }
        else if (item.getItemId() == R.id.help) {
            Intent intent=new Intent(this, SupportActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // With check at its initial value, this condition is false, so a back press neither pops
        // fragments nor leaves the activity.
        if(check.equals("sgdf")){
            super.onBackPressed();
        }
    }

    /**
     * The token parameter shadows the auth-token field. The JSON body carries acckey and the given
     * push token, which is fbtoken at logout.
     */
    public void RemoveToken(String token) {
        SharedPreferences ps = activity.getSharedPreferences("IDvalue", 0);

        String email1 = ps.getString("UserEmail", "null");
        String authtok = ps.getString("AuthToken", "");

        Map<String, String> par = new HashMap<>();
        par.put("acckey", acckey);
        par.put("token", token);

        String url = activity.getString(R.string.ip) + "removetoken2";
        Log.e("@#tokenUnset@@", "removing push token");

        // A new single-thread executor per call runs the request and then logout on that worker
        // thread, off the main thread.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Runnable runnable = new UnsetToken(par);
            ((UnsetToken) runnable).onPostExecute(((UnsetToken) runnable).doInBackground(url));
        });
    }

    //logout
    public void logout(){
        // Blanks the session keys and resets isPremium to 0. Other keys, such as accountType,
        // licBlk and the update flags, keep their stored values.
        SharedPreferences ps = activity.getSharedPreferences("IDvalue", 0);
        SharedPreferences.Editor editor = ps.edit();

        editor.putString("UserEmail", "");
        editor.putString("acckey", "");
        editor.putString("UserName", "");
        editor.putString("orgphones", "");
        editor.putString("UserToken", "");
        editor.putString("AuthToken", "");
        editor.putString("phone", "");
        editor.putString("myvehicles", "");
        editor.putInt("isPremium", 0);
        editor.apply();

        // The shopping cart is cleared in a separate "cart" preferences file.
        SharedPreferences ps1 = activity.getSharedPreferences("cart", 0);
        SharedPreferences.Editor editor1 = ps1.edit();
        editor1.putString("usrCart", "");
        editor1.apply();

        Intent intent = new Intent(activity, Signin.class);
        activity.startActivity(intent);
        // finishAffinity closes Home and the activities below it in the task, leaving Signin.
        activity.finishAffinity();
    }

    private void askPermissions() {
    }


    /**
     * Converts the map into a JSON object; a null map leaves postData null, and then no body is
     * written.
     */
    public class UnsetToken implements Runnable {
        JSONObject postData = null;

        public UnsetToken(Map<String, String> map) {
            if (map != null) {
                postData = new JSONObject(map);
            }
        }

        @Override
        public void run() {
            onPostExecute(doInBackground("baseUrl"));
        }

        /**
         * Returns the response lines joined with no separators (lines "a" and "b" give "ab"), or
         * null on any IOException. HttpURLConnection's getInputStream throws for HTTP error
         * statuses, so a server error also gives null.
         */
        private String doInBackground(String baseUrl) {

            HttpURLConnection httpConn = null;
            try {
                URL url = new URL(baseUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("POST");

                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                // The body is sent as JSON, unlike savelastlogin, which sends a form.
                httpConn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                httpConn.connect();

                //Read
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                String line = null;
                StringBuilder result = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }

                return result.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // logs out whether or not the request succeeded
        private void onPostExecute(String response) {
            logout();
        }

    }

}
