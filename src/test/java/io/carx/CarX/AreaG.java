package io.carx.CarX;

import android.app.Activity;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers of area G: waiting for the app's threads, the session's preferences, screenshots. */
public final class AreaG {

    private AreaG() {
    }

    /** Settles until the condition holds, at most the given time; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long t = 0; t <= maxMillis; t += 100) {
            Phone.settle(0);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        Phone.settle(0);
        return condition.getAsBoolean();
    }

    /**
     * Phone.signIn for a second test in the same JVM: the providers' static state (MlKitContext)
     * outlives Robolectric's reset, so each provider is created on its own and one that is
     * already initialised is passed over.
     */
    public static Intent signIn() throws Exception {
        FleetServer.start();
        Context context = ApplicationProvider.getApplicationContext();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            try {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            } catch (IllegalStateException alreadyInitialised) {
                // kept from an earlier test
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
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Runs the body with the stand-in's vehicles changed by the test (licence, AMC, subscription
     * values a rule needs), and puts the seed's values back afterwards: the server outlives the
     * test within the JVM.
     */
    public static void withVehicles(java.util.function.Consumer<JsonArray> change, Body body) throws Exception {
        JsonObject data = FleetServer.start().data;
        JsonArray saved = data.getAsJsonArray("vehicles").deepCopy();
        try {
            change.accept(data.getAsJsonArray("vehicles"));
            body.run();
        } finally {
            data.add("vehicles", saved);
        }
    }

    public interface Body {
        void run() throws Exception;
    }

    /** The stand-in's vehicle row with this car id. */
    public static JsonObject vehicle(JsonArray vehicles, int carId) {
        for (com.google.gson.JsonElement e : vehicles) {
            if (e.getAsJsonObject().get("carId").getAsInt() == carId) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no vehicle " + carId);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static final long DAY = 86400L;

    public static SharedPreferences idValue() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /**
     * Draws the screen into target/screens/G-name.png when the run draws natively
     * (-Drobolectric.graphicsMode=NATIVE); the tests themselves keep the suite's one configuration,
     * since the stand-in server lives in the sandbox and a second sandbox cannot bind its port.
     */
    public static void shot(Activity activity, String name) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "G-" + name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
