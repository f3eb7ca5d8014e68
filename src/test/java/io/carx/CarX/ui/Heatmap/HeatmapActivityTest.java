/*
 * A Robolectric test of HeatmapActivity. After sign-in the spinner lists four vehicles and nothing
 * is drawn on load. Calling getHeatmap for one vehicle and today then adds a tile overlay, whose
 * HeatmapTileProvider is checked for points and for its colour scale.
 */
package io.carx.CarX.ui.Heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeatmapActivityTest {

    /**
     * The dashboard's heatmap: the account's vehicles are listed but, all suspended, none is
     * drawn by itself; a vehicle's day asked behind that check is drawn as a heat overlay.
     */
    @Test
    public void drawsTheDaysHeatForAVehicle() throws Exception {
        Phone.signIn();
        HeatmapActivity a = Robolectric.buildActivity(HeatmapActivity.class).setup().get();
        GoogleMap map = TrackingHelpers.map(a, R.id.heatmap);
        Spinner spin = a.findViewById(R.id.namespinner);
        assertEquals(4, spin.getAdapter().getCount());
        // The condition is never true, so this is a plain pause: any drawing that was going to
        // happen on load has had time to appear before the map is checked for being empty.
        Phone.waitFor(() -> false, 500);
        assertTrue(map.getTileOverlays().isEmpty());

        // The day argument is "c" followed by today's date as eight digits in yyyyMMdd.
        a.getHeatmap("103", "c" + new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()));
        assertTrue(Phone.waitFor(() -> !map.getTileOverlays().isEmpty(), 10000));
        HeatmapTileProvider heat = (HeatmapTileProvider) map.getTileOverlays().get(0).getTileProvider();
        // The provider must hold more than ten points, so an overlay with only a token few points
        // fails.
        assertTrue(heat.getPoints().size() > 10);
        // The gradient's colour array is read through reflection on its declared "colors" field.
        // Entry 4 must be pure red.
        java.lang.reflect.Field colors = heat.getGradient().getClass().getDeclaredField("colors");
        colors.setAccessible(true);
        assertEquals(android.graphics.Color.rgb(255, 0, 0), ((int[]) colors.get(heat.getGradient()))[4]); // the screen's green-to-red scale
        Phone.screenshot(a, "Heatmap");
    }
}
