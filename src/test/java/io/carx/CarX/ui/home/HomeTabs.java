/*
 * Shared helper for the Home and dashboard tests: signing in through Splashscreen, starting the
 * Home it leads to, polling with a timeout, and changing FleetServer data with a matching undo.
 * Each mutating helper saves the old state before changing it and returns a Runnable that restores
 * it, meant for a finally block. Array restores lock on the server's data object.
 */
package io.carx.CarX.ui.home;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import io.carx.CarX.Home;
import io.carx.CarX.Phone;

import static org.junit.Assert.assertTrue;

/** The Home and dashboard tests' helper: Home as a signed-in phone opens it, bounded waits, stand-in data kept and put back. */
public final class HomeTabs {
    /**
     * Not instantiable; only the static helpers are used.
     */
    private HomeTabs() {
    }

    /** The stand-in's main account signed in (Phone.signIn). */
    public static Intent signIn() throws Exception {
        return Phone.signIn();
    }

    /**
     * A Demo account (no GPS device yet, sign-up coins not credited: "NA") in the stand-in, signed
     * in as a phone would hold it. The returned Runnable takes the account out again.
     */
    public static Runnable demoAccount() {
        // start is called before every data access here, so the server is running before its data
        // is read or changed.
        standin.server.FleetServer s = standin.server.FleetServer.start();
        com.google.gson.JsonObject acc = new com.google.gson.JsonObject();
        acc.addProperty("acckey", "ACC-DEMO-0002");
        acc.addProperty("name", "Ravi Demo");
        acc.addProperty("email", "demo@example.com");
        acc.addProperty("phone", "9876500002");
        acc.addProperty("password", "demo1234");
        acc.addProperty("token", "tok-demo-2");
        acc.addProperty("accountType", "Demo");
        acc.addProperty("isPremium", 0);
        acc.addProperty("premiumValidity", 0);
        acc.addProperty("sub_status", "inactive");
        acc.addProperty("actStatus", "Active");
        acc.addProperty("coins", 0);
        acc.addProperty("isCoinsCredited", "NA");
        acc.addProperty("regtime", System.currentTimeMillis() / 1000);
        com.google.gson.JsonArray devices = new com.google.gson.JsonArray();
        devices.add("fcm-test-device-1");
        acc.add("deviceTokens", devices);
        acc.add("vehicles", new com.google.gson.JsonArray());
        // The snapshot is taken before the add, so running it drops the new account and anything
        // added under demoVehicles.
        Runnable restore = keep("newAccounts", "demoVehicles");
        synchronized (s.data) {
            s.data.getAsJsonArray("newAccounts").add(acc);
        }
        s.tokens.add("tok-demo-2");
        return restore;
    }

    /**
     * Signs in as the account demoAccount adds, so demoAccount must run first.
     */
    public static Intent signInDemo() throws Exception {
        return signIn("demo@example.com", "ACC-DEMO-0002", "Ravi Demo", "9876500002", "tok-demo-2");
    }

    /** Phone.signIn for another account of the stand-in. */
    private static Intent signIn(String email, String acckey, String name, String phone, String token) throws Exception {
        android.content.Context context = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // Providers and the server are set up before the session is written, because Splashscreen
        // reads these preferences when built below.
        Phone.installProviders();
        standin.server.FleetServer.start();
        // commit writes synchronously, so the Splashscreen built next sees the session.
        context.getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE).edit()
                .putString("UserEmail", email).putString("acckey", acckey)
                .putString("UserName", name).putString("phone", phone)
                .putString("AuthToken", token).putString("UserToken", "fcm-test-device-1")
                .commit();
        Activity splash = Robolectric.buildActivity(io.carx.CarX.ui.splashscreen.Splashscreen.class).setup().get();
        Intent next = null;
        // Up to 100 rounds of 100 ms settling, about ten seconds, stopping at the first started
        // activity; null is returned if none starts.
        for (int i = 0; i < 100 && next == null; i++) {
            Phone.settle(100);
            next = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /** Signs in through Splashscreen and starts the Home it goes to. */
    public static Home home() throws Exception {
        return home(signIn());
    }

    /** Starts the Home that a sign-in went on to. */
    public static Home home(Intent next) throws Exception {
        // A null next fails the first check before getComponent is called; the Intent's text
        // becomes the message when sign-in went elsewhere.
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(Home.class.getName()));
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        // Settles 200 ms so Home's first fragment transactions and requests can run before the
        // caller looks.
        Phone.settle(200);
        return home;
    }

    /** Settles until the condition holds, up to the given time; fails with the message otherwise. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
        // Phone.waitFor returns whether the condition held in time; the message names what never
        // happened.
        assertTrue(what, Phone.waitFor(condition, millis));
    }

    /**
     * Gives the stand-in's vehicles these licence and AMC expiries (epoch seconds; 0 leaves a value
     * as it is) until the returned Runnable puts the old values back.
     */
    public static Runnable expiries(long[][] carIdLicAmc) {
        com.google.gson.JsonArray vehicles = standin.server.FleetServer.start().data.getAsJsonArray("vehicles");
        java.util.List<Runnable> undo = new java.util.ArrayList<>();
        // Each row is carId, licence expiry, AMC expiry; for example {101, 0, 1600} keeps vehicle
        // 101's licence expiry and sets its AMC expiry to 1600.
        for (long[] e : carIdLicAmc) {
            for (com.google.gson.JsonElement el : vehicles) {
                com.google.gson.JsonObject v = el.getAsJsonObject();
                // carId compares as a long; every vehicle with that id is changed, and an unknown
                // id changes nothing.
                if (v.get("carId").getAsLong() != e[0]) continue;
                // Deep copy, so later edits to v do not reach the saved values.
                com.google.gson.JsonObject old = v.deepCopy();
                if (e[1] != 0) v.addProperty("lic_exp", e[1]);
                if (e[2] != 0) v.addProperty("amc_exp", e[2]);
                undo.add(() -> {
                    // The saved values go back into the same live object, so everything holding v
                    // sees them.
                    v.add("lic_exp", old.get("lic_exp"));
                    v.add("amc_exp", old.get("amc_exp"));
                });
            }
        }
        return () -> undo.forEach(Runnable::run);
    }

    /** Keeps a copy of the stand-in's arrays under these keys; the returned Runnable puts them back in place. */
    public static Runnable keep(String... keys) {
        com.google.gson.JsonObject data = standin.server.FleetServer.start().data;
        java.util.List<Runnable> undo = new java.util.ArrayList<>();
        for (String key : keys) {
            // live is the server's own array; restoring clears and refills it in place rather than
            // swapping in the copy, so references held elsewhere, such as the answers array in
            // DashboardTest, stay valid.
            com.google.gson.JsonArray live = data.getAsJsonArray(key);
            // The copy is deep, so later edits to elements of live do not reach it.
            com.google.gson.JsonArray copy = live.deepCopy();
            undo.add(() -> {
                synchronized (data) {
                    while (live.size() > 0) live.remove(0);
                    live.addAll(copy);
                }
            });
        }
        return () -> undo.forEach(Runnable::run);
    }

    /** The stand-in account's vehicle count now. */
    public static int fleetSize() {
        // Read at call time, so it reflects vehicles added or removed by earlier steps.
        return standin.server.FleetServer.start().data.getAsJsonArray("vehicles").size();
    }

    /**
     * Returns null until a fragment with this tag is attached, which the waitFor polls in the
     * dashboard tests rely on.
     */
    public static Fragment shown(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
