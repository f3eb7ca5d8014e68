package io.carx.CarX;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

import standin.server.FleetServer;

/**
 * Area E's tests sign in more than once per class: Phone.signIn() creates the manifest's providers
 * each time, and a provider that keeps a static (ML Kit's) refuses a second start in the same JVM.
 * This one creates the providers, tolerating that refusal, then runs Phone.signIn's session.
 */
public final class SessionE {

    private SessionE() {
    }

    public static void signIn() throws Exception {
        FleetServer.start();
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo info : providers) {
                try {
                    Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
                } catch (IllegalStateException alreadyStarted) {
                    // started by an earlier test of this JVM
                }
            }
        }
        context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
        android.app.Activity splash = Robolectric.buildActivity(io.carx.CarX.ui.splashscreen.Splashscreen.class).setup().get();
        for (int i = 0; i < 100 && org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity() == null; i++) {
            Phone.settle(100);
        }
    }
}
