package io.carx.CarX.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.carx.CarX.Phone;

/** Test helpers of area C (live tracking and vehicle screens): waiting, the map, screenshots. */
public final class AreaC {

    private AreaC() {
    }

    /** Lets the app run until the condition holds (at most the given time); returns whether it did. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 200) {
            Phone.settle(200);
            try {
                if (condition.getAsBoolean()) return true;
            } catch (RuntimeException ignored) {
                // not there yet
            }
        }
        return false;
    }

    /** The GoogleMap the stand-in fragment with this id hands to its callbacks. */
    public static GoogleMap map(FragmentActivity activity, int fragmentId) throws InterruptedException {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        fragment.getMapAsync(map::set);
        waitFor(() -> map.get() != null, 2000);
        return map.get();
    }

    /** Writes the activity's screen to target/screens/<name>.png, as the host does. */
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
