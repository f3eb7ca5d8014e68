package io.carx.CarX;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Area H's tests (screens nothing starts) in one JVM: Phone.signIn's session, with the manifest's
 * providers created once (ML Kit's keeps a static and refuses a second start); a plain activity to
 * hold a fragment nothing adds; a bounded wait.
 */
public final class SessionH {

    private SessionH() {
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
                } catch (IllegalStateException startedBefore) {
                    // an earlier test of this JVM started it
                }
            }
        }
        context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
        android.app.Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        waitFor(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    /** Shows the fragment in an activity's content, under the id the app's fragments are swapped into. */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(R.id.nav_host_fragment);
        host.setContentView(box);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commitNow();
        return host;
    }

    /** Settles until the condition holds, at most 10 s; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            Phone.settle(100);
        }
        return condition.getAsBoolean();
    }

    public static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
    }
}
