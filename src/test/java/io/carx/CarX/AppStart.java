/*
 * Drives the app from its launch screen through the activities it opens on its own, writing a PNG
 * of each. Every step settles for three seconds, then takes the next intent the current activity
 * started and builds that activity with the same intent.
 */
package io.carx.CarX;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import io.carx.CarX.ui.splashscreen.Splashscreen;
import standin.server.FleetServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: starts the stand-in server, launches Splashscreen under Robolectric as a phone would,
 * follows each activity the app starts by itself, prints it and writes a PNG of its screen under
 * target/screens. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FleetServer.start();
        Phone.installProviders();
        Activity activity = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // Stops when an activity starts nothing or after ten screens, so two screens that open
        // each other cannot loop forever.
        for (int step = 1; activity != null && step <= 10; step++) {
            Phone.settle(3000);
            System.out.println("reached: " + activity.getClass().getName());
            Phone.screenshot(activity, step + "-" + activity.getClass().getSimpleName());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The class named by the intent's component is loaded and built with that intent, so
            // the new activity gets its extras.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

}
