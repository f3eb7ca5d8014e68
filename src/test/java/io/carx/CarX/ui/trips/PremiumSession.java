/*
 * Shared helpers for tests of premium screens. start() signs in through Phone.signIn, then
 * rewrites the stored vehicle rows and the premium flag, so gated screens open. prefs() reads the
 * same "IDvalue" file the app uses. find() walks a view tree, and pickDays() drives the date
 * dialog. post() queries the server directly, so a test can compare what a screen shows with an
 * independent answer. The India rule sets the device zone to the server's zone for one test and
 * restores it afterwards.
 */
package io.carx.CarX.ui.trips;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import io.carx.CarX.Phone;
import io.carx.CarX.R;


import org.robolectric.shadows.ShadowDialog;

/**
 * Behind the gates of the route playback, trips, statistics and reports screens: a signed-in
 * session (Phone.signIn against the stand-in server) whose preferences then read as a premium
 * account (isPremium 1) with licensed vehicles (myvehicles rows active), as the app's own session
 * keeps them after a purchase.
 */
public final class PremiumSession {

    /** The zone of the server's days. */
    public static final TimeZone IST = TimeZone.getTimeZone("Asia/Calcutta");

    private PremiumSession() {
    }

    /** A phone in India for the test's length: the device zone is the zone of the server's days. */
    public static final class India extends org.junit.rules.ExternalResource {
        /**
         * The default zone is JVM-wide, so the previous one is kept here and restored in after().
         * Otherwise it would leak into later tests.
         */
        private TimeZone deviceZone;

        @Override
        protected void before() {
            deviceZone = TimeZone.getDefault();
            TimeZone.setDefault(IST);
        }

        @Override
        protected void after() {
            TimeZone.setDefault(deviceZone);
        }
    }

    /** Signs in and opens the gates in IDvalue; returns the Intent Splashscreen starts (Home). */
    public static Intent start() throws Exception {
        Intent home = Phone.signIn();
        SharedPreferences prefs = prefs();
        // The "[]" default means that with no stored vehicles the loop does nothing and an empty
        // list is written back.
        JsonArray rows = JsonParser.parseString(prefs.getString("myvehicles", "[]")).getAsJsonArray();
        for (JsonElement e : rows) {
            JsonObject v = e.getAsJsonObject();
            // Each row's licence, AMC and subscription statuses all become active.
            v.addProperty("status", "active");
            v.addProperty("amc_status", "active");
            v.addProperty("sub_status", "active");
        }
        // commit writes synchronously, so a screen built right after start() already sees these
        // values.
        prefs.edit().putInt("isPremium", 1).putString("myvehicles", rows.toString()).commit();
        return home;
    }

    public static SharedPreferences prefs() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /** In the date dialog just opened (the SublimePicker stand-in), picks each day in turn with OK. */
    public static void pickDays(Calendar... days) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Calendar day : days) {
            // The root and picker are fetched again for each day, so each pick reads the dialog as
            // it is after the previous OK.
            View root = dialog.getWindow().getDecorView();
            DatePicker picker = find(root, DatePicker.class, null);
            // Calendar.MONTH is zero-based, which is what DatePicker.updateDate expects.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            find(root, Button.class, "OK").performClick();
            // settle(0) runs pending work, so the OK takes effect before the next day is set.
            Phone.settle(0);
        }
    }

    /** The first view of the type under root (with the given text, when not null). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth-first with the root first. Text is compared ignoring case, so "ok"
        // matches "OK". A non-null text casts the match to TextView, so it must be used only with
        // TextView types such as Button.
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
        // Negative days roll across month boundaries. For example, 3 March minus 5 gives 26
        // February.
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /** Posts to the stand-in server as the app does (JSON body or form), for an independent read. */
    public static String post(String path, String body, boolean json) throws Exception {
        // The base address comes from R.string.ip, with the path appended directly.
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationProvider.getApplicationContext().getString(R.string.ip) + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A fixed authorization token is sent, regardless of what the app has stored.
        c.setRequestProperty("authorization", "tok-asha-1");
        c.setRequestProperty("Content-Type", json ? "application/json" : "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole response body is read. On an error status, getInputStream throws instead
            // of returning.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
