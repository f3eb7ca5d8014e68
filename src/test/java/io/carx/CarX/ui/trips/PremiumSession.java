package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import io.carx.CarX.Phone;
import io.carx.CarX.R;

import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Behind the gates of area D's screens: a signed-in session (Phone.signIn against the stand-in
 * server) whose preferences then read as a premium account (isPremium 1) with licensed vehicles
 * (myvehicles rows active), as the app's own session keeps them after a purchase.
 */
public final class PremiumSession {

    private PremiumSession() {
    }

    /** Signs in and opens the gates in IDvalue; returns the Intent Splashscreen starts (Home). */
    public static Intent start() throws Exception {
        Intent home = signIn();
        SharedPreferences prefs = prefs();
        JsonArray rows = JsonParser.parseString(prefs.getString("myvehicles", "[]")).getAsJsonArray();
        for (JsonElement e : rows) {
            JsonObject v = e.getAsJsonObject();
            v.addProperty("status", "active");
            v.addProperty("amc_status", "active");
            v.addProperty("sub_status", "active");
        }
        prefs.edit().putInt("isPremium", 1).putString("myvehicles", rows.toString()).commit();
        return home;
    }

    /**
     * Phone.signIn's steps, but a provider that keeps static state from an earlier test of the
     * same JVM (ML Kit's "already initialized") is skipped instead of failing the next test.
     */
    private static Intent signIn() throws Exception {
        FleetServer.start();
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyInitialized) {
                // created by an earlier test in this JVM
            }
        }
        context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Phone.settle(100);
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    public static SharedPreferences prefs() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /** Writes a PNG of the activity's screen under target/screens (with GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** In the date dialog just opened (the SublimePicker stand-in), picks each day in turn with OK. */
    public static void pickDays(Calendar... days) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Calendar day : days) {
            View root = dialog.getWindow().getDecorView();
            DatePicker picker = find(root, DatePicker.class, null);
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            find(root, Button.class, "OK").performClick();
            Phone.settle(0);
        }
    }

    /** The first view of the type under root (with the given text, when not null). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equalsIgnoreCase(String.valueOf(((android.widget.TextView) root).getText())))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A day counted back from today (device zone), as a date picker shows it. */
    public static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** Posts to the stand-in server as the app does (JSON body or form), for an independent read. */
    public static String post(String path, String body, boolean json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationProvider.getApplicationContext().getString(R.string.ip) + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("authorization", "tok-asha-1");
        c.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
