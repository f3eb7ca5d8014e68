/*
 * Puts a fragment into a bare AppCompatActivity, inside a container that carries the app's
 * nav_host_fragment id. It also reads a TextView's text by id for assertions.
 */
package io.carx.CarX;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;


/**
 * For the tests of screens nothing starts: a plain activity to hold a fragment nothing adds, and a
 * view's text.
 */
public final class FragmentHost {

    private FragmentHost() {
    }

    /** Shows the fragment in an activity's content, under the id the app's fragments are swapped into. */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(R.id.nav_host_fragment);
        host.setContentView(box);
        // commitNow adds the fragment synchronously, so its view exists when host() returns.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commitNow();
        return host;
    }

    public static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null for a missing id or for a view that isn't a TextView, so an assertEquals on
        // it fails instead of throwing.
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
    }
}
