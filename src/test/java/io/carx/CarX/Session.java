/*
 * Prepares the test phone and a stored session for the sign-in and account tests. phone must run
 * before any activity starts an AsyncTask. store writes the session preferences, and signIn chains
 * phone, store and a Splashscreen run. next polls for the Intent an activity starts. quiet lets
 * outstanding calls end before a test restores the server's data.
 */
package io.carx.CarX;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

/**
 * The phone around the app for the start, sign-in and account tests: its providers, AsyncTasks on
 * the platform's pool, a stored session, and Splashscreen's next screen. Every one of those tests
 * calls phone first.
 */
public final class Session {
    private Session() {
    }

    public static void phone() throws Exception {
        // AsyncTasks (Signin.SetToken, the profile and address calls) run on the platform's pool:
        // under Robolectric the serial queue in front of it does not get to them.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Started after the executor switch and before providers are installed, so the first
        // activity's calls find the server already running.
        FleetServer.start();
        // Providers per test: each test has a new application, and the FileProvider must be known to it.
        Phone.installProviders();
    }

    /** The keys Signin leaves for the stand-in's account. */
    public static void store() {
        Context context = ApplicationProvider.getApplicationContext();
        // commit writes synchronously, so a Splashscreen started right after already sees the
        // session.
        context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
    }

    /** As Phone.signIn: a stored session, then Splashscreen; returns the Intent it starts. */
    public static Intent signIn() throws Exception {
        phone();
        store();
        return splashNext();
    }

    /** Runs Splashscreen and returns the first Intent it starts (bounded, 10 s). */
    public static Intent splashNext() throws Exception {
        // setup takes the splash through create, start and resume, so its own checks and the
        // screen it starts begin here.
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        return next(splash, 10000);
    }

    /** The next Intent the activity starts, waiting up to ms. */
    public static Intent next(Activity a, long ms) throws Exception {
        // Checks at once, then again every 100 ms. With ms at 10000 that is up to 100 waits, and
        // null is returned if nothing was started in that time.
        Intent next = shadowOf(a).getNextStartedActivity();
        for (long t = 0; t < ms && next == null; t += 100) {
            Phone.settle(100);
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the test's calls finish (Phone.finishCalls) before it puts back the server's data. */
    public static void quiet() throws Exception {
        Phone.finishCalls();
    }
}
