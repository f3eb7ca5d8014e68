package io.carx.CarX;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Area H's tests (screens nothing starts): a plain activity to hold a fragment nothing adds, and a
 * bounded wait.
 */
public final class SessionH {

    private SessionH() {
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
