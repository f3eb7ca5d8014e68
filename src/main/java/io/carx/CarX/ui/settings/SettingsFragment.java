/*
 * Shows and edits a signed-in user's account settings. These cover profile text from the IDvalue
 * shared preferences, the profile image, verification marks, five notification switches, an
 * overspeed limit, an active licence count, and links to other screens. On every start,
 * initComponent binds views and listeners, then callupdatesetting fires two Retrofit requests
 * whose callbacks fill the switches, limit field, image and licence box. Switch changes and the
 * limit button store the choice in LocalStorage and send it through setNotificationState with a
 * numeric mode string that says which setting it is. The updatekey flag holds back toasts while
 * server values are pushed into the switches, and logout first posts the push token for removal,
 * then clears stored user data.
 */
package io.carx.CarX.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.hsalf.smileyrating.SmileyRating;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.pchmn.materialchips.util.ViewUtil;

import io.carx.CarX.AddNewVehicle;
import io.carx.CarX.Database.LocalStorage;
import io.carx.CarX.R;
import io.carx.CarX.Retrofit.APIInterface;
import io.carx.CarX.Retrofit.Retro;
import io.carx.CarX.ServerIssueDialog;
import io.carx.CarX.Signin.Signin;
import io.carx.CarX.UploadImage;
import io.carx.CarX.ui.ContactVerification.MobileEmailVerifier;
import io.carx.CarX.ui.Premium.PremiumFeatures;
import io.carx.CarX.ui.contacts.ContactsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view lookup in this class goes through root, so all methods below assume onCreateView has
 * already inflated the layout; the AsyncTask and Retrofit callbacks also reach back into root
 * after their requests finish.
 */
public class SettingsFragment extends Fragment {

    private String TAG = "##Settings##";
    /**
     * Taken from the inflated root view in onCreateView; used for shared preferences, toasts,
     * dialogs and starting some activities.
     */
    private Context context;
    private View root;
    /**
     * Assigned from getActivity() part way through initComponent; click handlers registered above
     * that point read it only when clicked, by which time it has been set.
     */
    private Activity activity;
    /**
     * Local store mirroring each notification switch, rebuilt on every initComponent and updated
     * both by user toggles and by server responses.
     */
    private LocalStorage loc;
    /**
     * Set to the code of the last settings request started (0 load, 1 to 6 for the single-setting
     * updates); the Retrofit calls receive their code as a separate argument rather than reading
     * this field.
     */
    private int mode = 0;
    private CircularImageView image;
    /**
     * Profile image address from the most recent settings response, handed to UploadImage when the
     * image is tapped; it stays an empty string until a response supplies one.
     */
    String imageurl = "";
    /**
     * Active licences shown by licenceCards; replaced by the licence response, so the dialog shows
     * whatever list the field holds when it is opened.
     */
    private ArrayList<LicenseModel> licensearray = new ArrayList<>();
    /**
     * Speed limit string last accepted or substituted by the limit button handler, then sent as
     * the state of a mode 3 request.
     */
    private String speedlimittem;
    private EditText speedlimit;
    /**
     * True from the start of initComponent until a settings response has been applied; while true,
     * toggle handlers and the limit button still store and send changes but show no toast, so
     * values set by the server do not pop up messages.
     */
    boolean updatekey;

    /**
     * Auth token read from preferences in initComponent; the Set*State methods send this value, so
     * a newer AuthToken stored by setsettings is used here only after the next initComponent reads
     * it again.
     */
    String token;

    /**
     * The rating dialog currently built by ratingDialog; its buttons dismiss it through this
     * field.
     */
    Dialog dialog;
    /**
     * Last smiley chosen, mapped 0 (terrible) to 4 (great); being a field, it keeps its value
     * across dialog openings and starts at 0.
     */
    int review;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        root = inflater.inflate(R.layout.fragment_settings, container, false);
        // Context is taken from the view here, so it is available before initComponent runs.
        context = root.getContext();


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from UploadImage, PremiumFeatures or any other screen
        // rebinds listeners and fetches settings and licences again, which is how a new profile
        // image or verification state shows up.
        initComponent();
    }

    public void initComponent() {

        SwitchCompat notificationswitch, engnotificationswitch, overspeednotificationswitch, greendrivenotificationswitch, geofencenotificationswitch;

        // Raised again before the fetch so that switch changes made by the settings response stay
        // silent until that response sets it back to false.
        updatekey = true;
        loc = new LocalStorage(root.getContext());

        notificationswitch = (SwitchCompat) root.findViewById(R.id.notification_switch);
        engnotificationswitch = (SwitchCompat) root.findViewById(R.id.eng_notification_switch);
        overspeednotificationswitch = (SwitchCompat) root.findViewById(R.id.overspeed_switch);
        greendrivenotificationswitch = (SwitchCompat) root.findViewById(R.id.greendrive_switch);
        geofencenotificationswitch = (SwitchCompat) root.findViewById(R.id.geofence_switch);
        image = (CircularImageView) root.findViewById(R.id.image);
        speedlimit = (EditText) root.findViewById(R.id.speedlimit);
        Button speedlimitbtn = (Button) root.findViewById(R.id.speedlimitsetbtn);

        // The IDvalue preferences hold login data written elsewhere; missing keys fall back to
        // empty strings and to 0 for isPremium.
        SharedPreferences userdetails = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = userdetails.getString("UserEmail", "");
        String Username = userdetails.getString("UserName", "");
        // Push token captured here and used later by the logout confirmation to ask the server to
        // drop it.
        String fbtoken = userdetails.getString("UserToken", "");
        String phone = userdetails.getString("phone", "");
        int isPremium = userdetails.getInt("isPremium", 0);
        // Stored in the field so later toggle requests can authenticate without rereading
        // preferences.
        token = userdetails.getString("AuthToken", "");

        // set user name dynamically
        TextView username = (TextView) root.findViewById(R.id.orgname);
        // Two name views exist so the premium layout can show the name beside the crown while the
        // other layout hides it.
        TextView username2 = (TextView) root.findViewById(R.id.orgname2);
        username.setText(Username);
        username2.setText(Username);

        TextView orgemail = (TextView) root.findViewById(R.id.orgemail);
        orgemail.setText(Useremail);

        TextView orgphone = (TextView) root.findViewById(R.id.orgphone);
        orgphone.setText(phone);

        //premium user
        TextView premiumcrown = root.findViewById(R.id.premiumcrown);
        CardView buyPremium = root.findViewById(R.id.buypremium);

        // The crown and the buy card both open the same premium screen; activity is read at click
        // time, after initComponent has assigned it.
        premiumcrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(v.getContext(), PremiumFeatures.class);
                activity.startActivity(main);
            }
        });

        buyPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(v.getContext(), PremiumFeatures.class);
                activity.startActivity(main);
            }
        });

        // Premium is a stored int where 1 means premium; any other value, including the default 0,
        // takes the non-premium branch.
        if(isPremium == 1) {
            premiumcrown.setVisibility(View.VISIBLE);
            username.setVisibility(View.GONE);
            username2.setVisibility(View.VISIBLE);
            buyPremium.setVisibility(View.GONE);
        }
        else {
            // INVISIBLE rather than GONE keeps the crown's space in the layout so the surrounding
            // views do not shift.
            root.findViewById(R.id.premiumcrown).setVisibility(View.INVISIBLE);
            username.setVisibility(View.VISIBLE);
            username2.setVisibility(View.GONE);
            buyPremium.setVisibility(View.VISIBLE);
        }

        activity = getActivity();

        // Starts the network loads before the rest of the listeners are registered; the callbacks
        // run later on the main thread, after initComponent returns, so every view they touch is
        // bound by then.
        callupdatesetting();

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UploadImage.class);
                // The current image address is passed along so the upload screen can show the
                // existing picture; it is empty if no settings response has arrived yet.
                intent.putExtra("image", imageurl);
                startActivity(intent);
            }
        });

        LinearLayout customnotification = (LinearLayout) root.findViewById(R.id.customize_notification);
        // Per-app notification channel settings exist from API 26, so the row is shown there;
        // below that its visibility comes from the layout.
        if (Build.VERSION.SDK_INT >= 26) {
            customnotification.setVisibility(View.VISIBLE);
        }

        customnotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 26 and up this opens the app's notification settings; the else branch
                // opens the app details page, which is reached only if the row is visible and
                // clicked on an older device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivity(intent);
                }
            }
        });


        LinearLayout vehkeylay = (LinearLayout) root.findViewById(R.id.vehkeylay);
        LinearLayout operkeylay = (LinearLayout) root.findViewById(R.id.operkeylay);
        LinearLayout tripllay = (LinearLayout) root.findViewById(R.id.tripnotlay);
        LinearLayout engnotlay = (LinearLayout) root.findViewById(R.id.engnotlay);
        LinearLayout oversptextlay = (LinearLayout) root.findViewById(R.id.oversptextlay);
        LinearLayout overspnotlay = (LinearLayout) root.findViewById(R.id.overspnotlay);
        LinearLayout greendrivenotlay = (LinearLayout) root.findViewById(R.id.greendrivenotlay);
        LinearLayout geofencenotlay = (LinearLayout) root.findViewById(R.id.geofencenotlay);
        LinearLayout addvehlay = (LinearLayout) root.findViewById(R.id.addvehlay);
        TextView visitdashboard = (TextView) root.findViewById(R.id.visitdashboard);

        NestedScrollView nestedScrollView = (NestedScrollView) root.findViewById(R.id.nested_content);
        CircularImageView print = (CircularImageView) root.findViewById(R.id.image);

        // Hides the profile image once the content scrolls past 50 pixels and shows it again below
        // that; at exactly 50 neither test passes, so the image keeps its previous state.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is only checked for presence; the scroll offset alone decides
                // visibility.
                View view2 = view.getChildAt(view.getChildCount() - 1);

                if (view2 != null) {
                    if (scrollY > 50) {
                        print.setVisibility(View.INVISIBLE);
                    }
                    if (scrollY < 50) {
                        print.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        root.findViewById(R.id.emailmobile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MobileEmailVerifier.class);
                activity.startActivity(intent);
            }
        });

        visitdashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web dashboard in whatever app handles ACTION_VIEW for web addresses.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vehicleapp.example/dashboard"));
                startActivity(intent);
            }
        });

        // Each info row below toggles its own description text between GONE and VISIBLE; a text in
        // INVISIBLE state would be treated as visible and set to GONE on the next tap.
        vehkeylay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView vehkeydef = (TextView) root.findViewById(R.id.vehiclekeydef);
                if (vehkeydef.getVisibility() == View.GONE) {
                    vehkeydef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    vehkeydef.setVisibility(View.GONE);
                }


            }
        });

        operkeylay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView operatorkeydef = (TextView) root.findViewById(R.id.operatorkeydef);
                if (operatorkeydef.getVisibility() == View.GONE) {
                    operatorkeydef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    operatorkeydef.setVisibility(View.GONE);
                }

            }
        });


        tripllay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tripkeydef = (TextView) root.findViewById(R.id.tripnotdef);
                if (tripkeydef.getVisibility() == View.GONE) {
                    tripkeydef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    tripkeydef.setVisibility(View.GONE);
                }

            }
        });

        engnotlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView engnotdef = (TextView) root.findViewById(R.id.engnotdef);
                if (engnotdef.getVisibility() == View.GONE) {
                    engnotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    engnotdef.setVisibility(View.GONE);
                }

            }
        });

        oversptextlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView oversptextnotdef = (TextView) root.findViewById(R.id.overspeedtextnot);
                if (oversptextnotdef.getVisibility() == View.GONE) {
                    oversptextnotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    oversptextnotdef.setVisibility(View.GONE);
                }

            }
        });

        overspnotlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView overspnotdef = (TextView) root.findViewById(R.id.overspeednot);
                if (overspnotdef.getVisibility() == View.GONE) {
                    overspnotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    overspnotdef.setVisibility(View.GONE);
                }

            }
        });

        greendrivenotlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView greendrivenotdef = (TextView) root.findViewById(R.id.greendrivenot);
                if (greendrivenotdef.getVisibility() == View.GONE) {
                    greendrivenotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    greendrivenotdef.setVisibility(View.GONE);
                }

            }
        });

        geofencenotlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView geofencenotdef = (TextView) root.findViewById(R.id.geofrncenot);
                if (geofencenotdef.getVisibility() == View.GONE) {
                    geofencenotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    geofencenotdef.setVisibility(View.GONE);
                }

            }
        });

        overspnotlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView overspnotdef = (TextView) root.findViewById(R.id.overspeednot);
                if (overspnotdef.getVisibility() == View.GONE) {
                    overspnotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    overspnotdef.setVisibility(View.GONE);
                }

            }
        });


        // Validates the typed limit before sending: a whole number of at least 40 is sent as
        // typed, anything else is replaced by 60 in both the field and the request.
        speedlimitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String speedlimitstr;
                speedlimitstr = String.valueOf(speedlimit.getText());

                // isNumeric accepts only strings Integer.parseInt can read, so "80" passes while
                // "80.5", " 80" and "" go to the else branch and become 60.
                if (isNumeric(speedlimitstr) == true) {
                    int speed = Integer.parseInt(speedlimitstr);
                    // For example "35" parses to 35, fails this test, and the field is rewritten
                    // to "60"; "45" passes and is sent unchanged.
                    if (speed >= 40) {
                        //limit is at least 40kmph
                        speedlimittem = speedlimitstr;
                        if (updatekey == false) {
                            Toast.makeText(context, "Overspeeding limit set to " + speedlimitstr + "kmph", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //below 40kmph, reset to 60
                        if (updatekey == false) {
                            Toast.makeText(context, "Speed limit should be greater than 60kmph ", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("##overspeed##", "speed less than 60");
                        speedlimit.setText("60");
                        speedlimittem = "60";
                    }
                } else {
                    //wrong speed limit entered
                    if (updatekey == false) {
                        Toast.makeText(context, "Wrong Speed limit Entered", Toast.LENGTH_SHORT).show();
                    }
                    speedlimit.setText("60");
                    speedlimittem = "60";
                }

                // Runs for every path above, so a press always sends a mode 3 request even when
                // the value was replaced by 60.
                SetOverspeedLimit(speedlimittem);
            }
        });

        // Returning false leaves the long press unconsumed, so releasing the touch also runs the
        // click listener below and opens AddNewVehicle after the text toggles.
        addvehlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TextView addvehnotdef = (TextView) root.findViewById(R.id.addvehnot);
                if (addvehnotdef.getVisibility() == View.GONE) {
                    addvehnotdef.setVisibility(View.VISIBLE);
                } else // if visible then hide it
                {
                    addvehnotdef.setVisibility(View.GONE);
                }
                return false;
            }
        });

        addvehlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(v.getContext(), AddNewVehicle.class);
                // Started from the fragment's context rather than the stored activity field; both
                // refer to the hosting activity once attached.
                getContext().startActivity(main);
            }
        });


        // This switch gets no initial state from LocalStorage; it takes its value only from the
        // settings response, whose setChecked call fires this listener when the state changes and
        // so resends the same value.
        notificationswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    if (isChecked) {
                        // Stores the choice locally before sending so LocalStorage matches the
                        // switch even if the request fails.
                        loc.setNotificaionStatus(true);
                        SetNotificationState("1");
                    } else {
                        loc.setNotificaionStatus(false);
                        SetNotificationState("0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The initial state is applied before the listener is attached, so restoring the stored
        // value here does not trigger a network request.
        if (loc.getEngNotificationStatus()) {
            engnotificationswitch.setChecked(true);
        } else {
            engnotificationswitch.setChecked(false);
        }

        engnotificationswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    if (isChecked) {
                        loc.setEngNotificaionStatus(true);
                        // Ignition alerts go out as mode "1" with state "1" or "0".
                        SetEngNotificationState("1");
                        if (updatekey == false) {
                            Toast.makeText(context, "Ignition notification on !!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loc.setEngNotificaionStatus(false);
                        SetEngNotificationState("0");
                        if (updatekey == false) {
                            Toast.makeText(context, "Ignition notification off !!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same order as above: restore from LocalStorage first, then attach the listener that
        // sends mode "2" changes.
        if (loc.getOverspeedNotifiStatus()) {
            overspeednotificationswitch.setChecked(true);
        } else {
            overspeednotificationswitch.setChecked(false);
        }

        overspeednotificationswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    if (isChecked) {
                        loc.setOverspeedNotifitatus(true);
                        SetOverspeedState("1");
                        if (updatekey == false) {
                            Toast.makeText(context, "Over-speeding notification on !!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loc.setOverspeedNotifitatus(false);
                        SetOverspeedState("0");
                        if (updatekey == false) {
                            Toast.makeText(context, "Over-speeding notification off !!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Green driving alerts are restored the same way and sent as mode "5".
        if (loc.getGreendriveNotifiStatus()) {
            greendrivenotificationswitch.setChecked(true);
        } else {
            greendrivenotificationswitch.setChecked(false);
        }

        greendrivenotificationswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    if (isChecked) {
                        loc.setGreendriveNotifitatus(true);
                        SetGreendriveState("1");
                        if (updatekey == false) {
                            Toast.makeText(context, "Green Driving notification on !!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loc.setGreendriveNotifitatus(false);
                        SetGreendriveState("0");
                        if (updatekey == false) {
                            Toast.makeText(context, "Green Driving notification off !!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Geofence alerts are restored the same way and sent as mode "6".
        if (loc.getGeofenceNotifiStatus()) {
            geofencenotificationswitch.setChecked(true);
        } else {
            geofencenotificationswitch.setChecked(false);
        }

        geofencenotificationswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    if (isChecked) {
                        loc.setGeofenceNotifitatus(true);
                        SetGeofenceState("1");
                        if (updatekey == false) {
                            Toast.makeText(context, "Geofence notification on !!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loc.setGeofenceNotifitatus(false);
                        SetGeofenceState("0");
                        if (updatekey == false) {
                            Toast.makeText(context, "Geofence notification off !!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        ImageView licimg = (ImageView) root.findViewById(R.id.lic_image);
        LinearLayout liclinear = (LinearLayout) root.findViewById(R.id.lic_text);

        // Both the licence icon and its text open the same licence dialog built from the current
        // licensearray.
        licimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenceCards();

            }
        });

        liclinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenceCards();

            }
        });


        // contact us fragment
        LinearLayout contact_us = root.findViewById(R.id.contact_us);
        LinearLayout logout = root.findViewById(R.id.logout);

        contact_us.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact screen is launched as an activity through an Intent.
                Intent intent = new Intent(v.getContext(), ContactsFragment.class);
                context.startActivity(intent);

            }
        });

        //feedback
        root.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh rating dialog on each tap; the previous one held in the dialog
                // field is replaced.
                ratingDialog();
            }
        });

        //faq
        root.findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FaqActivity.class);
                context.startActivity(intent);

            }
        });

        // Logout asks for confirmation first; only YES sends the token removal, and the stored
        // data is cleared later, when that request finishes.
        logout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Logout");
                        builder.setMessage("Are you sure?");

                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Toast.makeText(context, "Logging out !!", Toast.LENGTH_LONG).show();
                                // Starts the background removal request; its completion handler
                                // calls logout, so the user stays on this screen until the server
                                // round trip ends.
                                RemoveToken(fbtoken);
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
        );
    }


    /**
     * Shows a smiley rating dialog: a great or good rating sends the user to the Play Store
     * listing, lower ratings just close the dialog with a thank-you toast.
     */
    private void ratingDialog() {

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_dialog_rating);

        // Width is the window width from ViewUtil minus 50, leaving a small margin; the height
        // wraps the content.
        dialog.getWindow().setLayout(ViewUtil.getWindowWidth(context) - 50, ViewGroup.LayoutParams.WRAP_CONTENT);

        SmileyRating smileyRating = dialog.findViewById(R.id.smile_rating);
        smileyRating.setSmileySelectedListener(new SmileyRating.OnSmileySelectedListener() {
            @Override
            public void onSmileySelected(SmileyRating.Type type) {
                // Maps the five smiley types to 0 through 4 in the review field; the submit
                // handler reads only that field.
                switch (type) {
                    case TERRIBLE: {
                        Log.e("case 1", "onSmileySelected: terry");
                        review = 0;
                        break;
                    }
                    case BAD: {
                        Log.e("case 2", "onSmileySelected: bad");

                        review = 1;
                        break;
                    }
                    case OKAY: {
                        review = 2;
                        break;
                    }
                    case GOOD: {
                        review = 3;
                        break;
                    }
                    case GREAT: {
                        review = 4;
                        break;
                    }
                }
            }
        });

        dialog.findViewById(R.id.cancel_rating).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();


            }
        });

        // Logged while the dialog is being built, so it shows the value left from any previous
        // dialog, not the new choice.
        Log.e("review", "ratingDialog: " + review);

        dialog.findViewById(R.id.submit_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //call google play
                Log.e(TAG, "onClick: " + review);

                // Only GOOD (3) and GREAT (4) lead to the store; with no new selection the value
                // carried over from earlier decides, starting at 0.
                if (review == 3 || review == 4) {
                    Log.e("submituu", "onClick: in submit madafaka");
                    Toast.makeText(getActivity(), "Please rate us on Play Store :)", Toast.LENGTH_SHORT).show();


                    try {
                        // The market scheme opens the store app; if no app handles it,
                        // ActivityNotFoundException sends the user to the store's web page
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=io.carx.CarX")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=io.carx.CarX")));
                    }

                    dialog.dismiss();

                } else {
                    //show toast hardcoded
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Swaps the given fragment into nav_host_fragment and adds the swap to the back stack, so Back
     * returns to this screen.
     */
    void openFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Clears the stored login profile and cart, then restarts at sign-in with the whole task
     * closed.
     */
    public void logout() {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        sharedPref = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Overwrites the profile keys with empty strings and isPremium with 0; the keys are kept
        // but emptied.
        editor.putString("UserEmail", "");
        editor.putString("UserName", "");
        editor.putString("orgphones", "");
        editor.putString("UserToken", "");
        editor.putString("phone", "");
        editor.putInt("isPremium", 0);

        // commit writes synchronously, so the emptied values are on disk before the sign-in screen
        // starts and reads them.
        editor.commit();

        sharedPref = context.getSharedPreferences("cart", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // The separate cart preferences are emptied as well, so a new login starts without the
        // previous user's cart.
        editor.putString("usrCart", "");

        editor.commit();

        Intent main = new Intent(activity, Signin.class);
        activity.startActivity(main);
        // finishAffinity closes this activity and those below it in the task, leaving sign-in as
        // the only screen and making Back leave the app.
        activity.finishAffinity();
    }

    /**
     * Sends the user's email and push token to the token removal endpoint on a background thread;
     * the request's completion handler then runs logout.
     */
    public void RemoveToken(String fbToken) {
        SharedPreferences sp;

        sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        // The default here is the four-letter text "null" rather than an empty string, so a
        // missing email is sent as that word.
        String email = sp.getString("UserEmail", "null");

        Log.d("removetoken", email);

        Map<String, String> RemovetokenMap = new HashMap<String, String>();
        RemovetokenMap.put("email", email);
        RemovetokenMap.put("token", fbToken);

        new UnsetToken(RemovetokenMap).execute("https://api.vehicleapp.example/removetoken");
    }

    /**
     * Opens the licence dialog over a transparent window background so only its own card layout
     * shows; the list passed in is the field's current contents.
     */
    public void licenceCards() {
        Licencedialog licencedialog = new Licencedialog(getActivity(), licensearray);
        licencedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        licencedialog.show();

    }

    /**
     * Starts the settings and licence loads in parallel using the stored email and auth token,
     * each with its own progress dialog.
     */
    public void callupdatesetting() {


        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");
        String authtoken = sp.getString("AuthToken", "");

        // Current time in whole seconds since the epoch, sent as a string so the licence request
        // can be judged against the present.
        long unixTime = System.currentTimeMillis() / 1000L;

        Map<String, String> postdata = new HashMap<String, String>();
        postdata.put("email", Useremail);

        // Marks a load in progress; the settings request itself is sent without this value.
        mode = 0;
        setsettings(Useremail, authtoken);
        setlicence(Useremail, authtoken, String.valueOf(unixTime));

    }


    /**
     * Background POST of a JSON body to the address given to execute; in mode 0 its result fills
     * the notification switches, limit field, image and key views from a nested JSON array.
     */
    public class SetNotifState extends AsyncTask<String, String, String> {
        JSONObject postData;
        int mode;

        public SetNotifState(Map<String, String> postData, int mode) {
            if (postData != null) {
                // The map is turned into a flat JSON object of string values; with a null map no
                // body is written.
                this.postData = new JSONObject(postData);
            }
            this.mode = mode;
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseread = null;

            try {
                // Defined URL  where to send data
                URL url = new URL(strings[0]);

                // Send POST data request
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                // Writing the body opens the connection, so the connect call that follows has
                // nothing more to do.
                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();

                // For an error status such as 404 or 500, getInputStream throws IOException, which
                // is caught below, and the task returns null.
                InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }

                responseread = response.toString();
                Log.d("nnanna", responseread);

                return responseread;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseread;
        }


        @Override
        protected void onPostExecute(String resp) {


            // Any mode other than 0 ignores the response, so update requests only log it in the
            // background.
            if (mode == 0) //load settings into the switches
            {
                SwitchCompat notificationswitch, engnotificationswitch, overspeednotificationswitch, greendrivenotificationswitch, geofencenotificationswitch;

                notificationswitch = (SwitchCompat) root.findViewById(R.id.notification_switch);
                engnotificationswitch = (SwitchCompat) root.findViewById(R.id.eng_notification_switch);
                overspeednotificationswitch = (SwitchCompat) root.findViewById(R.id.overspeed_switch);
                greendrivenotificationswitch = (SwitchCompat) root.findViewById(R.id.greendrive_switch);
                geofencenotificationswitch = (SwitchCompat) root.findViewById(R.id.geofence_switch);

                try {

                    JSONArray jsonarray = new JSONArray(resp);
                    // The expected shape is an outer array whose element at index 1 is itself an
                    // array with the settings object first; a different shape throws JSONException
                    // and the views stay as they are.
                    JSONObject jsonObject = jsonarray.getJSONArray(1).getJSONObject(0);

                    // optInt yields 0 for a missing or non-numeric key, so an absent flag turns
                    // its switch off.
                    int notifState = jsonObject.optInt("notifiState");
                    int enginenotifstatus = jsonObject.optInt("ignition_notif");
                    int greendrivestatus = jsonObject.optInt("greendriving_notif");
                    int geofencestate = jsonObject.optInt("geofence_notif");
                    int overspeedinglimit = jsonObject.optInt("overspeedlimit");
                    Log.d("overspeed limit", String.valueOf(overspeedinglimit));
                    int overspeedingnotification = jsonObject.optInt("overspeedingnotif");
                    // optString gives an empty string for a missing key, so the image load below
                    // is skipped.
                    imageurl = jsonObject.optString("image");

                    if(!imageurl.equals(""))
                    {
                        Glide.with(activity)
                                .load(imageurl)
                                .into(image);
                    }

                    // Reads the same object as above a second time, this time for the key strings.
                    JSONObject orgkeys = jsonarray.getJSONArray(1).getJSONObject(0);
                    orgkeys.optString("api_key");
                    String vehicle_key = orgkeys.optString("vehicle_key");
                    String operator_key = orgkeys.optString("operator_key");

                    // A switch is on only when the flag is exactly 1; each setChecked that changes
                    // state also fires that switch's listener, which stores and resends the value.
                    if (notifState == 1) {
                        notificationswitch.setChecked(true);
                        loc.setNotificaionStatus(true);
                    } else {
                        notificationswitch.setChecked(false);
                        loc.setNotificaionStatus(false);
                    }

                    if (enginenotifstatus == 1) {
                        engnotificationswitch.setChecked(true);
                        loc.setEngNotificaionStatus(true);
                    } else {
                        engnotificationswitch.setChecked(false);
                        loc.setEngNotificaionStatus(false);
                    }

                    if (greendrivestatus == 1) {
                        greendrivenotificationswitch.setChecked(true);
                        loc.setGreendriveNotifitatus(true);
                    } else {
                        greendrivenotificationswitch.setChecked(false);
                        loc.setGreendriveNotifitatus(false);
                    }

                    if (geofencestate == 1) {
                        geofencenotificationswitch.setChecked(true);
                        loc.setGeofenceNotifitatus(true);
                    } else {
                        geofencenotificationswitch.setChecked(false);
                        loc.setGeofenceNotifitatus(false);
                    }

                    if (overspeedingnotification == 1) {
                        overspeednotificationswitch.setChecked(true);
                        loc.setOverspeedNotifitatus(true);
                    } else {
                        overspeednotificationswitch.setChecked(false);
                        loc.setOverspeedNotifitatus(false);
                    }

                    // An absent limit shows as "0", since optInt defaults to 0.
                    speedlimit.setText(String.valueOf(overspeedinglimit));


                    TextView vehicle_keyview = (TextView) root.findViewById(R.id.vehicle_key);
                    vehicle_keyview.setText(vehicle_key);

                    TextView operator_keyview = (TextView) root.findViewById(R.id.operator_key);
                    operator_keyview.setText(operator_key);


                    // Cleared only after all views are filled, so the listener calls fired above
                    // run without toasts.
                    updatekey = false;

                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            }


        }
    }


    /**
     * Background POST that returns a JSON array of licences; onPostExecute keeps only unexpired
     * ones in licensearray and shows their count in the licence box.
     */
    public class SetLicense extends AsyncTask<String, String, String> {
        JSONObject postData;
        int mode;

        public SetLicense(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            String responseread = null;

            try {
                // Defined URL  where to send data
                URL url = new URL(strings[0]);

                // Send POST data request
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }

                responseread = response.toString();
                Log.d("nnanna", responseread);

                return responseread;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseread;
        }


        @Override
        protected void onPostExecute(String resp) {
            LinearLayout liclayout = (LinearLayout) root.findViewById(R.id.license_box);
            // The list is replaced before parsing, so a failed parse leaves it empty rather than
            // holding older licences.
            licensearray = new ArrayList<>();
            try {
                JSONArray remarks_array = new JSONArray(resp);
                int len = remarks_array.length();

                // Seconds since the epoch, matching the unit compared against expireTime.
                long unixTime = System.currentTimeMillis() / 1000L;
                Log.e("#$timenow&^",String.valueOf(unixTime));

                int active_license = 0;
                for (int i = 0; i < len; i++) {

                    JSONObject jsonObject;
                    jsonObject = remarks_array.getJSONObject(i);
                    String validity_period = jsonObject.optString("period");
                    String vehicle_count = jsonObject.optString("count");
                    String licID = jsonObject.optString("licID");
                    String startdate = jsonObject.optString("startDate");
                    String expiredate = jsonObject.optString("expireDate");
                    // optLong returns 0 for a missing or unreadable expireTime, so such a licence
                    // counts as expired.
                    Long expiretime = jsonObject.optLong("expireTime");

                    //get unix time to find which licence is expired and which is not
                    if (expiretime > unixTime) {

                        active_license = active_license + 1;
                        LicenseModel licitem = new LicenseModel();
                        licitem.licenceid = licID;
                        licitem.from = startdate;
                        licitem.to = expiredate;
                        licitem.veh_count = vehicle_count;
                        licitem.val_period = validity_period;
                        licensearray.add(licitem);

                    }

                }

                TextView licencetv = root.findViewById(R.id.license_count);

                // With no active licences the box becomes INVISIBLE but keeps its space; otherwise
                // the text reads, for example, "3 Active".
                if (active_license == 0) {
                    liclayout.setVisibility(View.INVISIBLE);
                } else {
                    liclayout.setVisibility(View.VISIBLE);
                    licencetv.setText(String.format("%d Active", active_license));
                }

            } catch (JSONException e)
            {
                e.printStackTrace();

                // A malformed response also hides the box, matching the empty-list case.
                liclayout.setVisibility(View.INVISIBLE);
            }


        }
    }

    /**
     * Background POST that asks the server to drop a push token; whatever the outcome,
     * onPostExecute finishes by logging the user out.
     */
    public class UnsetToken extends AsyncTask<String, String, String> {

        JSONObject postData;

        public UnsetToken(Map<String, String> postData) {
            if (postData != null) {
                this.postData = new JSONObject(postData);
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Defined URL  where to send data
                URL url = new URL(strings[0]);

                // Send POST data request
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                if (postData != null) {
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                    writer.write(postData.toString());
                    writer.flush();
                }

                conn.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }

                String responseread = response.toString();

                return responseread;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after a malformed address or any I/O failure, including an error status.
            return null;

        }

        /**
         * Runs logout whether s holds a response or null, so a failed removal request still signs
         * the user out locally.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("nKKKKna", String.valueOf(s));
            logout();
        }
    }

    /**
     * True when str parses as a decimal int: "60" and "-5" pass, while "", " 60", "6.0", "abc" and
     * values beyond the int range such as "3000000000" return false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            // The parsed value is discarded; only whether parsing throws matters.
            int d = Integer.parseInt(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Sends the overspeed alert flag as mode "2"; the request takes email, mode and state as
     * separate arguments, and the local map is not passed to it.
     */
    public void SetOverspeedState(String state) {

        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");

        Map<String, String> postdata = new HashMap<String, String>();
        postdata.put("email", Useremail);
        postdata.put("state", state);

        mode = 2;

        // Authenticates with the token field read in initComponent, not the preferences value.
        setNotificationState(Useremail, token, String.valueOf(2), state);

    }

    /**
     * Sends the overspeed limit as mode "3" with the speed in the state argument, for example
     * "80".
     */
    public void SetOverspeedLimit(String speed) {

        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");

        Map<String, String> postdata = new HashMap<String, String>();
        Log.d("jajajja", Useremail + " " + speed);
        postdata.put("email", Useremail);
        postdata.put("state", speed);

        mode = 3;
        setNotificationState(Useremail, token, String.valueOf(3), speed);

    }

    /**
     * Sends the green driving alert flag as mode "5".
     */
    public void SetGreendriveState(String state) {

        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");

        Map<String, String> postdata = new HashMap<String, String>();
        Log.d("jajajja", Useremail + " " + state);
        postdata.put("email", Useremail);
        postdata.put("state", state);

        mode = 5;
        setNotificationState(Useremail, token, String.valueOf(5), state);

    }


    /**
     * Sends the geofence alert flag as mode "6".
     */
    public void SetGeofenceState(String state) {

        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");

        Map<String, String> postdata = new HashMap<String, String>();
        Log.d("jajajja", Useremail + " " + state);
        postdata.put("email", Useremail);
        postdata.put("state", state);

        mode = 6;
        setNotificationState(Useremail, token, String.valueOf(6), state);
    }


    /**
     * Sends the general notification flag as mode "4", called from the top switch whenever its
     * checked state changes.
     */
    public void SetNotificationState(String state) {


        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");

        Map<String, String> postdata = new HashMap<String, String>();
        Log.d("jajajja", Useremail + " " + state);
        postdata.put("email", Useremail);
        postdata.put("state", state);

        mode = 4;
        setNotificationState(Useremail, token, String.valueOf(4), state);

    }


    /**
     * Sends the ignition alert flag as mode "1".
     */
    public void SetEngNotificationState(String state) {

        SharedPreferences sp = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String Useremail = sp.getString("UserEmail", "");

        Map<String, String> postdata = new HashMap<String, String>();
        Log.d("jajajja", Useremail + " " + state);
        postdata.put("email", Useremail);
        postdata.put("state", state);

        mode = 1;
        setNotificationState(Useremail, token, String.valueOf(1), state);

    }


    /**
     * Loads the user's settings through Retrofit; on success it stores the new auth token, updates
     * image, phone, verification marks, switches and limit, and then clears updatekey so later
     * toggles show toasts.
     */
    public void setsettings(String Useremail, String service_code) {
        // A one-element array gives the anonymous callback a final reference to the dialog it must
        // dismiss.
        final ProgressDialog[] progressDialog = new ProgressDialog[1];
        progressDialog[0] = new ProgressDialog(activity);
        progressDialog[0].setMessage("Loading...");
        progressDialog[0].show();

        // The service_code argument is the auth token, handed to Retro.getLocalClient to build the
        // client used for this call.
        Retro.getLocalClient(service_code).create(APIInterface.class).getSettingData(Useremail).enqueue(new Callback<settings_resp_model>() {
            @Override
            public void onResponse(Call<settings_resp_model> call, Response<settings_resp_model> response) {

                // The dialog is dismissed before any branch runs, so no outcome leaves it on
                // screen.
                if (progressDialog[0].isShowing()) progressDialog[0].dismiss();
                // Retrofit leaves the body null for an unsuccessful HTTP status or an empty reply;
                // both send the user to sign-in.
                if (response.body() == null) {
                    Log.e("@@ImmobREsponse@@", "yyuuu   ");
                    openSignin();
                } else {
                    if(response.body().getStatus().toString().equals("success"))
                    {
                        try {

                            SettingsResData settingresdata = response.body().getData();

                            // The token returned with the data replaces the stored AuthToken; the
                            // token field in this fragment picks it up only on the next
                            // initComponent.
                            SharedPreferences.Editor editor=activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                            editor.putString("AuthToken",settingresdata.getToken());
                            editor.commit();

                            final SettingsModel settingsModel = settingresdata.getOutput();
                            // With a successful status but no output object, nothing on screen
                            // changes and updatekey stays true.
                            if(settingsModel != null)
                            {

                                SwitchCompat notificationswitch, engnotificationswitch, overspeednotificationswitch, greendrivenotificationswitch, geofencenotificationswitch;

                                notificationswitch = (SwitchCompat) root.findViewById(R.id.notification_switch);
                                engnotificationswitch = (SwitchCompat) root.findViewById(R.id.eng_notification_switch);
                                overspeednotificationswitch = (SwitchCompat) root.findViewById(R.id.overspeed_switch);
                                greendrivenotificationswitch = (SwitchCompat) root.findViewById(R.id.greendrive_switch);
                                geofencenotificationswitch = (SwitchCompat) root.findViewById(R.id.geofence_switch);



                                imageurl = settingsModel.getImageUrl();

                                // The image is loaded only for a non-empty address; a null or
                                // empty one keeps whatever image the view already shows.
                                if(imageurl!=null && !imageurl.equals(""))
                                {
                                    Glide.with(activity).load(imageurl).into(image);
                                }


                                settingsModel.getApiKey();
                                settingsModel.getVehicleKey();
                                settingsModel.getOperatorKey();

                                int isEmailVerified = settingsModel.getIsEmailVerified();
                                int isPhoneVerified = settingsModel.getIsPhoneVerified();

                                // A non-empty phone from the server updates the on-screen text and
                                // the stored phone; an empty one leaves both as they were.
                                if(settingsModel.getPhone() != null && !settingsModel.getPhone().equals(""))
                                {
                                    ((TextView)root.findViewById(R.id.orgphone)).setText(settingsModel.getPhone());

                                    SharedPreferences.Editor edt = activity.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit();
                                    edt.putString("phone", settingsModel.getPhone());
                                    edt.commit();

                                }

                                // 1 shows the check mark and any other value shows the cancel
                                // icon; the phone check below works the same way.
                                if(isEmailVerified == 1)
                                {
                                    ((ImageView)root.findViewById(R.id.emailstatus)).setImageResource(R.drawable.check_mark);
                                }
                                else
                                {
                                    ((ImageView)root.findViewById(R.id.emailstatus)).setImageResource(R.drawable.cancel);
                                }

                                if(isPhoneVerified == 1)
                                {
                                    ((ImageView)root.findViewById(R.id.phonestatus)).setImageResource(R.drawable.check_mark);
                                }
                                else
                                {
                                    ((ImageView)root.findViewById(R.id.phonestatus)).setImageResource(R.drawable.cancel);
                                }

                                // The flags arrive as strings; null counts as off, but a
                                // non-numeric string makes parseInt throw, the catch below logs
                                // it, and the remaining switches, the limit field and updatekey
                                // are left as they were.
                                if (settingsModel.getNotifState()!= null && Integer.parseInt(settingsModel.getNotifState())==1) {
                                    notificationswitch.setChecked(true);
                                    loc.setNotificaionStatus(true);
                                } else {
                                    notificationswitch.setChecked(false);
                                    loc.setNotificaionStatus(false);
                                }

                                if (settingsModel.getIgnitionNotif() != null && Integer.parseInt(settingsModel.getIgnitionNotif())==1) {
                                    engnotificationswitch.setChecked(true);
                                    loc.setEngNotificaionStatus(true);
                                } else {
                                    engnotificationswitch.setChecked(false);
                                    loc.setEngNotificaionStatus(false);
                                }

                                if (settingsModel.getGreendriveNotif() != null && Integer.parseInt(settingsModel.getGreendriveNotif())==1) {
                                    greendrivenotificationswitch.setChecked(true);
                                    loc.setGreendriveNotifitatus(true);
                                } else {
                                    greendrivenotificationswitch.setChecked(false);
                                    loc.setGreendriveNotifitatus(false);
                                }

                                if (settingsModel.getGeofenceNotif()!= null && Integer.parseInt(settingsModel.getGeofenceNotif())==1) {
                                    geofencenotificationswitch.setChecked(true);
                                    loc.setGeofenceNotifitatus(true);
                                } else {
                                    geofencenotificationswitch.setChecked(false);
                                    loc.setGeofenceNotifitatus(false);
                                }

                                if (settingsModel.getOverspeedNotif()!= null && Integer.parseInt(settingsModel.getOverspeedNotif())==1) {
                                    overspeednotificationswitch.setChecked(true);
                                    loc.setOverspeedNotifitatus(true);
                                } else {
                                    overspeednotificationswitch.setChecked(false);
                                    loc.setOverspeedNotifitatus(false);
                                }

                                // The limit text is shown as received; an out-of-range value is
                                // corrected only when the user presses the set button.
                                speedlimit.setText(settingsModel.getOverspeedLimit());


                                TextView vehicle_keyview = (TextView) root.findViewById(R.id.vehicle_key);

                                TextView operator_keyview = (TextView) root.findViewById(R.id.operator_key);
                                // Cleared last, after every setChecked above has fired its
                                // listener, so toggles made by this response show no toast.
                                updatekey = false;

                        }
                        }catch (Exception e)
                        {
                            Log.e("Exception",e.toString());
                        }
                    }
                    else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {

                        openSignin();

                    } else {
                        Log.e("@@REsponse@@", "zero vech data");
                        ServerIssueDialog dialog = new ServerIssueDialog(activity);
                        dialog.show();
                    }

                }


            }

            // Network errors and unreadable responses arrive here; the loading dialog is closed
            // and the server issue dialog is shown instead.
            @Override
            public void onFailure(Call<settings_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                if (progressDialog[0].isShowing()) progressDialog[0].dismiss();

                ServerIssueDialog dialog = new ServerIssueDialog(activity);
                dialog.show();

            }
        });


    }

    /**
     * Fetches the user's active licences for the given epoch-second time and shows their count;
     * response handling follows the same pattern as setsettings.
     */
    public void setlicence(String Useremail, String service_code, String currentTime) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);

        progressDialog.setMessage("Loading...");
        progressDialog.show();

        Retro.getLocalClient(service_code).create(APIInterface.class).getlicence(Useremail,currentTime).enqueue(new Callback<license_resp_model>() {
            @Override
            public void onResponse(Call<license_resp_model> call, Response<license_resp_model> response) {

                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (response.body() == null) {
                    openSignin();
                } else {
                    if(response.body().getStatus().toString().equals("success"))
                    {
                        try {

                            // The server returns the licence list directly, so no expiry filtering
                            // is done on this path.
                            final ArrayList<LicenseModel> licensearraymodel = response.body().getData().getOutput();

                            LinearLayout liclayout = (LinearLayout) root.findViewById(R.id.license_box);
                            TextView licencetv = root.findViewById(R.id.license_count);

                            // An empty list hides the box but leaves licensearray as it was, so
                            // the licence dialog can still show an earlier list.
                            if (licensearraymodel.size() == 0) {
                                liclayout.setVisibility(View.INVISIBLE);
                            } else {
                                liclayout.setVisibility(View.VISIBLE);
                                // The list object from the response becomes licensearray, and the
                                // count text uses its size, for example "2 Active".
                                licensearray = licensearraymodel;
                                licencetv.setText(String.format("%d Active",licensearray.size()));
                            }

                        }catch (Exception e)
                        {
                            Log.e("Exception",e.toString());
                        }
                    }
                    else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {

                        openSignin();

                    } else {
                        Log.e("@@REsponse@@", "zero vech data");
                        ServerIssueDialog dialog = new ServerIssueDialog(activity);
                        dialog.show();
                    }

                }


            }

            @Override
            public void onFailure(Call<license_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                if (progressDialog.isShowing()) progressDialog.dismiss();

                ServerIssueDialog dialog = new ServerIssueDialog(activity);
                dialog.show();

            }
        });


    }



    /**
     * Sends one settings change as email, mode and state through Retrofit with its own loading
     * dialog; a success reply changes nothing on screen, while a null body or an unauthorized
     * message opens sign-in.
     */
    public void setNotificationState(String Useremail, String service_code, String mode,String state) {
        // A new dialog is created on each call, so a rapid series of toggles, such as the settings
        // response flipping several switches, shows one dialog per request.
        final ProgressDialog[] progressDialog = new ProgressDialog[1];
        progressDialog[0] = new ProgressDialog(activity);
        progressDialog[0].setMessage("Loading...");
        progressDialog[0].show();

        Retro.getLocalClient(service_code).create(APIInterface.class).setNotificationState(Useremail,mode,state).enqueue(new Callback<notificationstate_resp_model>() {
            @Override
            public void onResponse(Call<notificationstate_resp_model> call, Response<notificationstate_resp_model> response) {

                if (progressDialog[0].isShowing()) progressDialog[0].dismiss();
                if (response.body() == null) {
                    openSignin();
                } else {
                    if(response.body().getStatus().toString().equals("success"))
                    {
                        try {

                            // The output is read but not used; an exception from a missing data
                            // object is only logged.
                            response.body().getData().getOutput();

                        }catch (Exception e)
                        {
                            Log.e("@#Exception"," "+e.toString());
                        }
                    }
                    else if (response.body() != null && "Unauthorized token".equals(response.body().getMessage())) {

                        openSignin();

                    } else {
                        Log.e("@@REsponse@@", "zero vech data");
                        ServerIssueDialog dialog = new ServerIssueDialog(activity);
                        dialog.show();
                    }

                }


            }

            @Override
            public void onFailure(Call<notificationstate_resp_model> call, Throwable t) {
                Log.e("@@REsponse@@", String.valueOf(t.getMessage()));
                if (progressDialog[0].isShowing()) progressDialog[0].dismiss();

                // On failure the switch keeps its new position and LocalStorage keeps the new
                // value, though the server may not have stored it.
                ServerIssueDialog dialog = new ServerIssueDialog(activity);
                dialog.show();

            }
        });
    }

    /**
     * Opens sign-in on top of the current screen without finishing it, so Back from sign-in
     * returns here.
     */
    public void openSignin()
    {
        Intent intent = new Intent(activity, Signin.class);
        startActivity(intent);
    }

    /**
     * Request timeout prompt: CHECK NOW reruns initComponent, rebinding listeners and reloading
     * data, while EXIT finishes the hosting activity.
     */
    public void showdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Message");
        builder.setMessage("Request Timeout."
        );

        // Not cancelable, so the user must pick one of the two buttons to close it.
        builder.setCancelable(false);

        builder.setPositiveButton(
                "CHECK NOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initComponent();

                    }
                });

        builder.setNegativeButton(
                "EXIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();


                    }
                }
        );


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


}
