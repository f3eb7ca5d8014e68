/*
 * Tracks each activity's lifecycle stage through callbacks registered in onCreate. In onTerminate
 * it drives every still-open activity down through pause, stop and destroy, waiting for
 * outstanding work with Phone.finishCalls before and after. The callbacks fill the map, and they
 * empty it as teardown destroys each activity.
 */
package io.carx.CarX;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application of every test (robolectric.properties). Robolectric ends each test with
 * onTerminate, before it takes the test's app and main looper away. Here the test's calls get their
 * replies, then its screens close as when the app is left (pause, stop, destroy: they stop their
 * polling), and what that starts finishes too; nothing of this test runs in the next one.
 */
public class QuietApplication extends Application {

    /** Each open activity and how far it came: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> open = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The stages mirror the platform's: pause drops a resumed screen back to 2, and stop
            // drops it to 1.
            public void onActivityCreated(Activity a, Bundle state) { open.put(a, 1); }
            public void onActivityStarted(Activity a) { open.put(a, 2); }
            public void onActivityResumed(Activity a) { open.put(a, 3); }
            public void onActivityPaused(Activity a) { open.put(a, 2); }
            public void onActivityStopped(Activity a) { open.put(a, 1); }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { open.remove(a); }
        });
    }

    @Override
    public void onTerminate() {
        try {
            Phone.finishCalls();
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            // Iterates over a copy, because the pause, stop and destroy calls below fire the
            // callbacks that change and remove entries; insertion order closes the oldest screen
            // first.
            for (Map.Entry<Activity, Integer> screen : new ArrayList<>(open.entrySet())) {
                Activity a = screen.getKey();
                if (screen.getValue() == 3) instrumentation.callActivityOnPause(a);
                // performStop is reached by reflection; only started screens are stopped, but
                // every screen is destroyed.
                if (screen.getValue() >= 2) ReflectionHelpers.callInstanceMethod(Activity.class, a, "performStop",
                        ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test end"));
                instrumentation.callActivityOnDestroy(a);
            }
            // A second wait, for calls and posts the teardown itself set off.
            Phone.finishCalls();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; super.onTerminate still runs.
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }
}
