/*
 * Builds the dashboard screen: it reads account values from the "IDvalue" preferences, links the
 * cards and buttons to other screens and dialogs, and plays a GIF and an embedded video. While the
 * stored credit flag is still "NA", it posts the account key to the server's signup-coin endpoint.
 * A "success" reply stores 1000 coins and sets the flag to "yes", so later view creations skip the
 * request. It then shows a congratulation dialog with confetti, followed by a spotlight on the
 * coins card. The reply arrives on an OkHttp background thread, so every UI change is posted to
 * the activity's UI thread.
 */
package io.carx.CarX.ui.openApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.FuelPricing.fuelPriceActivityfile;
import io.carx.CarX.ui.RcApi.RcdeailsActivity;
import io.carx.CarX.ui.dashboard.Addvehicle_dialog;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppDashboard extends Fragment {

    /**
     * Inflated layout; initComponent finds every view through it, so it must be set before that
     * call.
     */
    public View root;
    public Activity activity;
    private String email;
    /**
     * Self-reference handed to Addvehicle_dialog from inside a click lambda.
     */
    private OpenAppDashboard openAppDashboard;
    private String acckey;
    /**
     * Snapshots taken in initComponent; the credit reply later writes new values to preferences
     * but not to these fields.
     */
    private String isCoinsCredited;
    private int coins;
    public OpenAppDashboard(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_open_app_dashboard, container,false);
        // Needs root assigned on the line above, since every lookup inside goes through it.
        initComponent();
        return root;
    }

    /**
     * Runs on every view creation, so the listeners, dialogs and the credit request are all set up
     * again whenever the view is recreated.
     */
    private void initComponent(){
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                "IDvalue", Context.MODE_PRIVATE);
        // Missing keys fall back to an empty string, "NA" and 0; an empty acckey is still sent in
        // the credit request below.
        email=sharedPref.getString("UserEmail", "");
        acckey=sharedPref.getString("acckey", "");
        isCoinsCredited=sharedPref.getString("isCoinsCredited","NA");
        coins=sharedPref.getInt("coins",0);
        openAppDashboard=this;
        // Captured once and used by the click listeners and the network callback, which run later.
        activity=getActivity();
        ImageView vid = (ImageView) root.findViewById(R.id.vid);
        // Binding Glide to the fragment ties the GIF load to the fragment's lifecycle.
        Glide.with(this).asGif().load(R.drawable.car_x).into(vid);

        WebView webView = (WebView) root.findViewById(R.id.webView);
        // The embedded player needs JavaScript; the plain WebViewClient keeps page navigation
        // inside this view rather than handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String html = "<iframe width=\"100%\" height=\"100%\" src=\"" + "https://www.youtube.com/embed/8V2z3HaQrVM" + "\" frameborder=\"0\" allowfullscreen></iframe>";
        webView.loadData(html, "text/html", "utf-8");

        LinearLayout fuel_cardBtn=(LinearLayout)root.findViewById(R.id.fuel_price_card);
        // This local shadows the coins field for the rest of the method, so setPoint(coins) in the
        // spotlight below receives this view, not the stored count.
        LinearLayout coins=(LinearLayout)root.findViewById(R.id.coinsbtn);
        LinearLayout rc_info_card=(LinearLayout)root.findViewById(R.id.rc_info_card);
        LinearLayout challan_info_card=(LinearLayout)root.findViewById(R.id.challan_info_card);
        fuel_cardBtn.setOnClickListener((view)->{
            Intent intent = new Intent(view.getContext(), fuelPriceActivityfile.class);
            activity.startActivity(intent);
        });
        coins.setOnClickListener((view)->{
            Intent intent = new Intent(view.getContext(), CoinsActivity.class);
            activity.startActivity(intent);
        });
        rc_info_card.setOnClickListener((view)->{
            Addvehicle_dialog addvehicle_dialog = new Addvehicle_dialog(activity,acckey,openAppDashboard);
            // Only the dialog's own controls can close it, not a touch outside.
            addvehicle_dialog.setCanceledOnTouchOutside(false);
            // Asks for the soft keyboard to show when the dialog opens; requireNonNull throws if
            // the dialog has no window.
            Objects.requireNonNull(addvehicle_dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            addvehicle_dialog.show();
        });
        challan_info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), RcdeailsActivity.class);
                activity.startActivity(intent);
            }
        });
        //////----------------Credit 1000 points to all signup ---------------------------///////////
        if (isCoinsCredited.equals("NA")) {
            // The flag stays "NA" until a successful reply is handled, so a failed or rejected
            // request is sent again the next time the view is created.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)  // Set connection timeout to 30 seconds
                    .writeTimeout(30, TimeUnit.SECONDS)    // Set write timeout to 30 seconds
                    .readTimeout(30, TimeUnit.SECONDS)      // Set read timeout to 30 seconds
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("type", "renewals")
                    .add("acckey", acckey)
                    .build();
            // The ip string resource is used as a prefix with no separator added before the
            // endpoint name.
            Request request = new Request.Builder()
                    .url(getString(R.string.ip)+"creditSignpCoin")
                    .post(formBody)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();
            // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Handle failure
                    Log.e("eeeeeeeeeeef",String.valueOf(e.getMessage()));
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The HTTP status is not checked, so any reply body is parsed; string() reads
                    // the whole body and may be called only once.
                    String responseText = response.body().string();
                    try {
                        // An empty body shows a toast, while a reply whose status is not "success"
                        // is ignored without any message.
                        if (responseText != null && !responseText.isEmpty()) {
                            JSONObject jsonObject= new JSONObject(responseText);
                            // optString returns "" for a missing status, which is treated the same
                            // as a non-success status.
                            if(jsonObject.optString("status").equals("success")){
                                // Uses the activity captured in initComponent, so this still works
                                // if the fragment has been detached by the time the response arrives.
                                SharedPreferences sharedPref = activity.getSharedPreferences(
                                        "IDvalue", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putInt("coins", 1000);
                                editor.putString("isCoinsCredited", "yes");
                                // commit writes synchronously on this worker thread, so the "yes"
                                // flag is on disk before the UI work is posted.
                                editor.commit();
                                // Dialogs and views may only be touched on the main thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may have finished while the request was in
                                        // flight; showing a dialog on it then would fail.
                                        if (activity.isFinishing() || activity.isDestroyed()) return;
                                        // Animate
                                        Dialog dialog = new Dialog(activity);
                                        // requestWindowFeature must come before setContentView, or
                                        // the platform throws.
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_achievement_congrat);
                                        // The transparent window background lets the layout's own
                                        // shape show without the default dialog frame.
                                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        // set cancelable on touch outside
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(true);
                                        final TextView rewardMsg = (TextView) dialog.findViewById(R.id.reward_message);
                                        final TextView rewardMsg2 = (TextView) dialog.findViewById(R.id.reward_message2);
                                        // Only the first message line is used for this reward.
                                        rewardMsg2.setVisibility(View.GONE);
                                        rewardMsg.setText("You Have Received 1000 coins");
                                        // show dialog
                                        dialog.show();
                                        // The no-argument Handler binds to the current thread's
                                        // looper, which is the main thread because this code runs
                                        // through runOnUiThread.
                                        Handler handler = new Handler();
                                        // A zero delay still defers this block to a later pass of
                                        // the main loop, so the decor view's width is read after
                                        // show() rather than straight away.
                                        handler.postDelayed(()-> {
                                            final ViewGroup viewGroup = (ViewGroup) dialog.getWindow().getDecorView();
                                            // Confetti falls from a line along the top edge, from
                                            // x 0 to the window width, and infinite() keeps it
                                            // running until it is terminated.
                                            final ConfettiManager confettiManager =
                                                    CommonConfetti.rainingConfetti(viewGroup, new ConfettiSource(0, 0, viewGroup.getWidth(), 0), new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW})
                                                            .infinite();
                                            // After 2500 ms the dialog closes, the confetti stops
                                            // and the spotlight tutorial starts.
                                            new Handler().postDelayed(()->{
                                                // The user may already have closed the dialog by
                                                // touching outside it, so it is dismissed only if it
                                                // is still showing.
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                // Needed because the confetti was made infinite;
                                                // without this call it keeps emitting.
                                                confettiManager.terminate();
                                                // Targets the coins card view (see the shadowing
                                                // note above) with a circle of radius 200.
                                                SimpleTarget target1 = new SimpleTarget.Builder(activity)
                                                        .setPoint(coins)
                                                        .setShape(new Circle(200f))
                                                        .setTitle("Coins")
                                                        .setDescription("Redeem coins at the time of purchase")
                                                        .setOnSpotlightStartedListener(new OnTargetStateChangedListener<SimpleTarget>(){

                                                            @Override
                                                            public void onStarted(SimpleTarget target) {

                                                            }

                                                            @Override
                                                            public void onEnded(SimpleTarget target) {

                                                            }
                                                        })
                                                        .build();
                                                // The overlay fades in over 1000 ms and closes when
                                                // the user touches outside the target.
                                                Spotlight.with(activity)
                                                        .setOverlayColor(R.color.background)
                                                        .setDuration(1000L)
                                                        .setAnimation(new DecelerateInterpolator(2f))
                                                        .setTargets(target1)
                                                        .setClosedOnTouchedOutside(true)
                                                        .start();
                                            },2500);
                                        },0);
                                    }
                                });
                            }
                        }else{
                            // Reached only when the body is empty.
                            activity.runOnUiThread(() ->
                                    Toast.makeText(activity,"Something went wrong",Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the user sees no message and the flag
                        // stays "NA".
                        e.printStackTrace();
                    }
                }
            });
        }
        //////----------------Credit 1000 points to all signup ---------------------------///////////
        Button addvehicle=root.findViewById(R.id.addvehicle);
        ImageView dot1=root.findViewById(R.id.license_dot1);
        ImageView dot2=root.findViewById(R.id.license_dot2);
        ImageView dot3=root.findViewById(R.id.license_dot3);
        ImageView dot4=root.findViewById(R.id.license_dot4);

        // All four dots get the same dark primary tint.
        dot1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        dot2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        dot3.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        dot4.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(root.getContext(), R.color.colorPrimaryDark)));
        // One dialog view and one dialog are built up front and shared by both info icons below.
        View dialogView = getLayoutInflater().inflate(R.layout.qr_info_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
        builder.setView(dialogView);
        final AlertDialog pDialog = builder.create();
        addvehicle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The empty paystatus and paymsg extras open the add-vehicle screen with no
                // payment result.
                Intent intent = new Intent(view.getContext(), AddVehicleWithQrStable.class);
                intent.putExtra("paystatus", "");
                intent.putExtra("paymsg", "");
                root.getContext().startActivity(intent);
            }
        });

        ImageView info1=root.findViewById(R.id.infosign1);
        ImageView info2=root.findViewById(R.id.infosign2);
        info1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                pDialog.show();
                // The image is set on the shared dialog view on every tap, so it always shows the
                // image for the icon tapped last.
                ImageView qr_view=dialogView.findViewById(R.id.img1);
                qr_view.setImageResource(R.drawable.qr_info);
            }
        });
        info2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                pDialog.show();
                ImageView wiring_view=dialogView.findViewById(R.id.img1);
                wiring_view.setImageResource(R.drawable.gps_wiring2);
            }
        });

        LinearLayout yt=root.findViewById(R.id.unboxing_yt);
        yt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String videoId = "FYYKxJFfrc8";
                // The vnd.youtube scheme opens the YouTube app; resolveActivity returns null when
                // no installed app handles it, and the web URL is used instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Open in YouTube app
                    startActivity(intent);
                } else {
                    // YouTube app is not installed, open in a web browser
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                    startActivity(webIntent);
                }

            }
        });

        LinearLayout yt2=root.findViewById(R.id.installation_yt);
        yt2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String videoId = "Qjsd043Y-kE";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Open in YouTube app
                    startActivity(intent);
                } else {
                    // YouTube app is not installed, open in a web browser
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                    startActivity(webIntent);
                }

            }
        });

        // Uses the same video id as the installation card above.
        LinearLayout yt3=root.findViewById(R.id.activation_yt);
        yt3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String videoId = "Qjsd043Y-kE";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Open in YouTube app
                    startActivity(intent);
                } else {
                    // YouTube app is not installed, open in a web browser
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
                    startActivity(webIntent);
                }

            }
        });
    }
    /**
     * requireActivity throws if the fragment is not attached, and the cast throws unless the host
     * activity is Home.
     */
    public void refreshContent() {
        Home activity = (Home) requireActivity();
        activity.trackNowOpenapp();
    }
}
