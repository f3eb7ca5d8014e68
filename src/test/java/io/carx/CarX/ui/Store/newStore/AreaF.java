package io.carx.CarX.ui.Store.newStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import io.carx.CarX.Phone;
import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

/** Test helpers of area F: waiting for a screen's data, reading its texts, a PNG of it. */
public final class AreaF {

    private AreaF() {
    }

    /**
     * Phone.signIn for a second test in the same process: Phone.installProviders throws there
     * ("MlKitContext is already initialized", ML Kit keeps its context in a static), so the
     * providers are created one by one, that one skipped, then Phone.signIn's session follows.
     */
    public static Intent signIn() throws Exception {
        FleetServer.start();
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyInitialized) {
                // a provider whose static state outlives the test (ML Kit)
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

    /** Lets the app run until the condition holds, at most the given time; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            Phone.settle(100);
        }
        return condition.getAsBoolean();
    }

    /** The texts of every shown TextView under the view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first shown view with the id under the root (searching every page of pagers, lists). */
    public static View find(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Starts the activity an Intent names, as the platform would, and returns it. */
    public static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static String prefs(String key) {
        Object v = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("IDvalue", Context.MODE_PRIVATE).getAll().get(key);
        return v == null ? "" : v.toString();
    }

    /** A PNG of the activity's window under target/screens (tests run with GraphicsMode NATIVE). */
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
}
