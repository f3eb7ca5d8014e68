package io.carx.CarX;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does around the app that Robolectric leaves to the host. */
public final class Phone {

    private Phone() {
    }

    /** Creates the content providers the manifest declares, as the platform does at app start. */
    public static void installProviders() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo info : providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyStarted) {
                // A library kept its start from an earlier test of this JVM (ML Kit's context).
            }
        }
    }

    /**
     * A signed-in session: the keys Signin leaves in "IDvalue" for the stand-in's account, then
     * Splashscreen refreshes the account and its vehicles from the server as at every start.
     * Returns the activity Splashscreen goes on to (Home for this account).
     */
    public static Intent signIn() throws Exception {
        FleetServer.start();
        installProviders();
        Context context = ApplicationProvider.getApplicationContext();
        context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the app's own threads and the main looper run for the given time. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
