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

    /** Signs in through Splashscreen and starts the Home it goes to. */
    public static Home home() throws Exception {
        Intent next = Phone.signIn();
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
