package io.carx.CarX;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

/**
 * Phone.signIn for tests that sign in more than once in one JVM: the providers (Firebase, ML Kit)
 * keep static state, and a second Phone.installProviders throws "already initialized" and stops
 * before the later providers, so here each provider is created on its own. Every test of area A calls providersOnce first.
 */
public final class Session {
    private Session() {
    }

    public static void providersOnce() throws Exception {
        // Providers per test (each test has a new application; the FileProvider must be known to it).
        // AsyncTasks (Signin.SetToken, the profile and address calls) run on the platform's pool:
        // under Robolectric the serial queue in front of it does not get to them.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        FleetServer.start();
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] infos = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (infos == null) return;
        for (ProviderInfo info : infos) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyInitialized) {
                // ML Kit keeps its context from an earlier test in this JVM
            }
        }
    }

    /** The keys Signin leaves for the stand-in's account. */
    public static void store() {
        Context context = ApplicationProvider.getApplicationContext();
        context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
    }

    /** As Phone.signIn: a stored session, then Splashscreen; returns the Intent it starts. */
    public static Intent signIn() throws Exception {
        providersOnce();
        store();
        return splashNext();
    }

    /** Runs Splashscreen and returns the first Intent it starts (bounded, 10 s). */
    public static Intent splashNext() throws Exception {
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        return next(splash, 10000);
    }

    /** The next Intent the activity starts, waiting up to ms. */
    public static Intent next(Activity a, long ms) throws Exception {
        Intent next = shadowOf(a).getNextStartedActivity();
        for (long t = 0; t < ms && next == null; t += 100) {
            Phone.settle(100);
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Lets the test's network threads finish and their replies run on this test's main looper, so
     * none of them lands in the next test.
     */
    public static void quiet() throws Exception {
        Phone.settle(700);
    }
}
