package io.carx.CarX;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import standin.server.FleetServer;


/**
 * Test helpers of the settings screens (order history, over-speed, referrals, licences, fuel prices):
 * the stand-in's vehicles changed for a test, the session's preferences, screenshots.
 */
public final class SettingsHelpers {

    private SettingsHelpers() {
    }

    /**
     * Runs the body with the stand-in's vehicles changed by the test (licence, AMC, subscription
     * values a rule needs), and puts the seed's values back afterwards: the server outlives the
     * test within the JVM.
     */
    public static void withVehicles(java.util.function.Consumer<JsonArray> change, Body body) throws Exception {
        JsonObject data = FleetServer.start().data;
        // A deep copy, so the edits that change makes in place cannot reach the saved values.
        JsonArray saved = data.getAsJsonArray("vehicles").deepCopy();
        try {
            change.accept(data.getAsJsonArray("vehicles"));
            body.run();
        } finally {
            // Runs even when the body throws. The saved array replaces the edited one rather than
            // the edits being undone.
            data.add("vehicles", saved);
        }
    }

    /** Runs the body and puts back the stand-in's lists under these keys as they were. */
    public static void keeping(String[] keys, Body body) throws Exception {
        JsonObject data = FleetServer.start().data;
        JsonObject saved = new JsonObject();
        // Every key must already exist in the data, or deepCopy on the missing value fails before
        // the body runs.
        for (String k : keys) saved.add(k, data.get(k).deepCopy());
        try {
            body.run();
        } finally {
            for (String k : keys) data.add(k, saved.get(k));
        }
    }

    public interface Body {
        void run() throws Exception;
    }

    /** The stand-in's vehicle row with this car id. */
    public static JsonObject vehicle(JsonArray vehicles, int carId) {
        // Linear search by carId. Every row must carry a carId, and an absent id throws rather
        // than returning null.
        for (com.google.gson.JsonElement e : vehicles) {
            if (e.getAsJsonObject().get("carId").getAsInt() == carId) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no vehicle " + carId);
    }

    public static long now() {
        // Unix time in seconds, so it combines with DAY, for example now() - 30 * DAY for thirty
        // days ago.
        return System.currentTimeMillis() / 1000L;
    }

    public static final long DAY = 86400L;

    /**
     * A Spinner that tells of a selection as a phone does: only when it changes, when it is laid
     * out. Robolectric's AbsSpinner also calls the listener at once on every setSelection, so a
     * listener that sets its own position (fuelPriceActivityfile) recurses without end.
     */
    public static class DeviceSpinner extends android.widget.Spinner {
        public DeviceSpinner(Context context) {
            super(context);
        }

        @Override
        public void setSelection(int position) {
            // The listener is detached during the super call, so the immediate callback
            // Robolectric makes finds none. The listener is put back afterwards.
            OnItemSelectedListener listener = getOnItemSelectedListener();
            setOnItemSelectedListener(null);
            super.setSelection(position);
            setOnItemSelectedListener(listener);
        }
    }

    /**
     * Puts a DeviceSpinner in place of the spinner with this id in every activity of this class,
     * right after its onCreate (before any reply of the loads it started is handled).
     */
    public static void deviceSpinner(Class<? extends Activity> type, int id) {
        ((android.app.Application) ApplicationProvider.getApplicationContext()).registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
                    // Runs after onCreate of every activity, but only instances of the given class
                    // are changed. The callback stays registered on the application from then on.
                    @Override public void onActivityPostCreated(Activity a, android.os.Bundle b) {
                        if (type.isInstance(a)) deviceSpinner(a, id);
                    }
                    @Override public void onActivityCreated(Activity a, android.os.Bundle b) { }
                    @Override public void onActivityStarted(Activity a) { }
                    @Override public void onActivityResumed(Activity a) { }
                    @Override public void onActivityPaused(Activity a) { }
                    @Override public void onActivityStopped(Activity a) { }
                    @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
                    @Override public void onActivityDestroyed(Activity a) { }
                });
    }

    private static void deviceSpinner(Activity activity, int id) {
        // The view must exist in the activity and sit in a ViewGroup, or this fails on a null
        // pointer or a cast.
        View old = activity.findViewById(id);
        android.view.ViewGroup parent = (android.view.ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        DeviceSpinner spinner = new DeviceSpinner(activity);
        spinner.setId(id);
        parent.removeViewAt(index);
        // The same index and layout params keep the spinner's place in the layout. The same id
        // makes later findViewById calls return the replacement.
        parent.addView(spinner, index, old.getLayoutParams());
    }

    public static SharedPreferences idValue() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /**
     * Draws the screen into target/screens/name.png when the run draws natively
     * (-Drobolectric.graphicsMode=NATIVE); the tests themselves keep the suite's one configuration
     * (one sandbox, one stand-in server).
     */
    public static void shot(Activity activity, String name) {
        // Returns without drawing unless the configured graphics mode is native.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        try {
            Phone.screenshot(activity, name);
        } catch (Exception e) {
            // Wraps the checked exception so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
