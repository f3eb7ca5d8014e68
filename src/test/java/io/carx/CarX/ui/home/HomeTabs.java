package io.carx.CarX.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import io.carx.CarX.Home;
import io.carx.CarX.Phone;

import static org.junit.Assert.assertTrue;

/** Area B's test helper: Home as a signed-in phone opens it, bounded waits, screenshots. */
public final class HomeTabs {
    private HomeTabs() {
    }

    /**
     * Phone.signIn (same session keys), but each provider is created on its own: ML Kit's init provider keeps a static
     * context and throws when a second test of the same JVM creates it again.
     */
    public static Intent signIn() throws Exception {
        android.content.Context context = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        android.content.pm.ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo info : providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyInitialized) {
                // ML Kit: already set up by an earlier test.
            }
        }
        standin.server.FleetServer.start();
        context.getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE).edit()
                .putString("UserEmail", "owner@example.com").putString("acckey", "ACC-ASHA-0001")
                .putString("UserName", "Asha Verma").putString("phone", "9876543210")
                .putString("AuthToken", "tok-asha-1").putString("UserToken", "fcm-test-device-1")
                .commit();
        Activity splash = Robolectric.buildActivity(io.carx.CarX.ui.splashscreen.Splashscreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Phone.settle(100);
            next = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /** Signs in through Splashscreen and starts the Home it goes to. */
    public static Home home() throws Exception {
        Intent next = signIn();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(Home.class.getName()));
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        Phone.settle(200);
        return home;
    }

    /** Settles until the condition holds, up to the given time; fails with the message otherwise. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
        for (long t = 0; t < millis; t += 200) {
            if (condition.getAsBoolean()) return;
            Phone.settle(200);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Gives the stand-in's vehicles these licence and AMC expiries (epoch seconds; 0 leaves a value
     * as it is) until the returned Runnable puts the old values back.
     */
    public static Runnable expiries(long[][] carIdLicAmc) {
        com.google.gson.JsonArray vehicles = standin.server.FleetServer.start().data.getAsJsonArray("vehicles");
        java.util.List<Runnable> undo = new java.util.ArrayList<>();
        for (long[] e : carIdLicAmc) {
            for (com.google.gson.JsonElement el : vehicles) {
                com.google.gson.JsonObject v = el.getAsJsonObject();
                if (v.get("carId").getAsLong() != e[0]) continue;
                com.google.gson.JsonObject old = v.deepCopy();
                if (e[1] != 0) v.addProperty("lic_exp", e[1]);
                if (e[2] != 0) v.addProperty("amc_exp", e[2]);
                undo.add(() -> {
                    v.add("lic_exp", old.get("lic_exp"));
                    v.add("amc_exp", old.get("amc_exp"));
                });
            }
        }
        return () -> undo.forEach(Runnable::run);
    }

    public static Fragment shown(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Writes the activity's screen to target/screens/<name>.png (in NATIVE graphics mode). */
    public static void screenshot(Activity activity, String name) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
