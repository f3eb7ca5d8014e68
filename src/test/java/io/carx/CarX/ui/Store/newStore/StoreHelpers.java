/*
 * Helpers shared by the store, cart, booking and payment tests. signIn makes sure this sandbox has
 * its own FleetServer before signing in, and start launches whatever activity an Intent names.
 * texts and find walk a view tree depth first over visible views only, and prefs reads the
 * "IDvalue" preferences where the app keeps its session and saved lists. Tests call signIn first;
 * the other helpers only read state that it and the screens create.
 */
package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import io.carx.CarX.Phone;
import standin.server.FleetServer;

/**
 * Test helpers of the store, premium, payment and GPS booking screens: a sign-in without Play
 * services, reading a screen's texts, its views.
 */
public final class StoreHelpers {

    private StoreHelpers() {
    }

    /**
     * Phone.signIn on a phone without Google Play services (its advertising-id service cannot be
     * bound; else Razorpay's Checkout waits on it for good and holds up every later AsyncTask),
     * once the stand-in's port is free (other test runs on this machine may hold it a while).
     */
    public static Intent signIn() throws Exception {
        // A stand-in server started by another Robolectric sandbox of this JVM may have taken the
        // port over from this sandbox's one: this sandbox then starts its own again.
        java.lang.reflect.Field running = FleetServer.class.getDeclaredField("running");
        // Reflection reaches the private static "running" instance and its "http" field, which is
        // how this sandbox tells whose server owns the port.
        java.lang.reflect.Field http = FleetServer.class.getDeclaredField("http");
        running.setAccessible(true);
        http.setAccessible(true);
        Object mine = running.get(null);
        // The system property holds the server that currently owns the port. If this sandbox's
        // instance is a different one, clearing running makes start build a new server rather than
        // keep the one that lost the port.
        if (mine != null && http.get(mine) != System.getProperties().get("standin.server")) running.set(null, null);
        // start throws IllegalStateException while the port is taken. Retrying every 500 ms for up
        // to 600 retries waits about five minutes before rethrowing the last exception.
        for (int i = 0; ; i++) {
            try {
                FleetServer.start();
                break;
            } catch (IllegalStateException portInUse) {
                if (i == 600) throw portInUse;
                Thread.sleep(500);
            }
        }
        Shadows.shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return Phone.signIn();
    }

    /** The texts of every shown TextView under the view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree, so the children of a hidden parent
        // are never read.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, so the list never holds "".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first shown view with the id under the root (searching every page of pagers, lists). */
    public static View find(View root, int id) {
        // A hidden view is not returned even when its id matches, and its children are not
        // searched.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            // The search runs depth first in child order, so the first match is the one earliest
            // in the layout.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Starts the activity an Intent names, as the platform would, and returns it. */
    public static Activity start(Intent intent) throws Exception {
        // The Intent must name an explicit component, and asSubclass throws if the class is not an
        // Activity. setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static String prefs(String key) {
        Object v = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("IDvalue", Context.MODE_PRIVATE).getAll().get(key);
        // A missing key gives "" rather than null, and values of other types come back through
        // toString.
        return v == null ? "" : v.toString();
    }

}
