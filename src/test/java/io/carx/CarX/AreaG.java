package io.carx.CarX;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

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

    public static SharedPreferences idValue() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /** Draws the screen into target/screens/G-name.png (needs GraphicsMode NATIVE). */
    public static void shot(Activity activity, String name) {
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
