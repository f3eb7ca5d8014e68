package io.carx.CarX.ui.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.trips.PremiumSession;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /** The tab's page once its first answer has been read (templasttime set), else null. */
    private static Alerts_content_fragments page(Alerts a, int position, int notLast) throws Exception {
        for (int i = 0; i < 100; i++) {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("f" + position);
            if (f instanceof Alerts_content_fragments) {
                int last = ((Alerts_content_fragments) f).templasttime;
                if (last != 0 && last != notLast) return (Alerts_content_fragments) f;
            }
            Phone.settle(100);
        }
        return null;
    }

    /** The server's own page of alerts before `time`, as the stand-in answers it. */
    private static JsonArray serverPage(String path, String type, long time) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("acckey", "ACC-ASHA-0001").add("time", String.valueOf(time));
        if (type != null) form.add("type", type);
        Request req = new Request.Builder().url(io.carx.CarX.Retrofit.Retro.BASE_URL + path + "/")
                .header("authorization", "tok-asha-1").post(form.build()).build();
        try (okhttp3.Response r = new OkHttpClient().newCall(req).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonArray("output");
        }
    }

    private static long lastTime(JsonArray rows) {
        return (long) Double.parseDouble(rows.get(rows.size() - 1).getAsJsonObject().get("time").getAsString());
    }

    /**
     * Home's drawer opens Alerts: each of the five tabs reads its page from the server. The seeded
     * vehicles are all suspended/AMC-expired, so the gate drops every row: the lists stay empty.
     */
    @Test
    public void fiveTabsLoadTheirAlerts() throws Exception {
        Phone.signIn();
        Alerts a = Robolectric.buildActivity(Alerts.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        String[][] calls = {{"newalerts2", "Ignition"}, {"newalerts2", "Overspeeding"}, {"getparkalerts2", null},
                {"getnewalerts2", null}, {"newalerts2", "Others"}};
        for (int t = 0; t < 5; t++) {
            tabs.getTabAt(t).select();
            Alerts_content_fragments f = page(a, t, 0);
            assertNotNull("tab " + t, f);
            JsonArray server = serverPage(calls[t][0], calls[t][1], System.currentTimeMillis() / 1000);
            assertEquals("tab " + t, lastTime(server), f.templasttime);
            RecyclerView list = f.getView().findViewById(R.id.alertslistView);
            assertEquals("tab " + t, 0, list.getAdapter().getItemCount());
        }
    }

    /** "See more" asks for the alerts before the last one shown, to the second. */
    @Test
    public void seeMorePagesFromTheLastTime() throws Exception {
        Phone.signIn();
        Alerts a = Robolectric.buildActivity(Alerts.class).setup().get();
        Alerts_content_fragments f = page(a, 0, 0);
        assertNotNull(f);
        int first = f.templasttime;
        JsonArray next = serverPage("newalerts2", "Ignition", first);
        assertTrue(next.size() > 0);
        f.getView().findViewById(R.id.seemore).performClick();
        f = page(a, 0, first);
        assertNotNull(f);
        assertTrue(f.templasttime < first);
        assertEquals(lastTime(next), f.templasttime);
    }

    /** "See more" once every alert is shown: the empty page keeps the rows on screen (licensed vehicles pass the gate). */
    @Test
    public void emptyNextPageKeepsTheShownAlerts() throws Exception {
        PremiumSession.start();
        Alerts a = Robolectric.buildActivity(Alerts.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Alerts_content_fragments f = page(a, 2, 0);
        assertNotNull(f);
        RecyclerView list = f.getView().findViewById(R.id.alertslistView);
        int shown = list.getAdapter().getItemCount();
        assertTrue(shown > 0);
        assertEquals(0, serverPage("getparkalerts2", null, f.templasttime).size());
        f.getView().findViewById(R.id.seemore).performClick();
        Phone.waitFor(() -> f.getView().findViewById(R.id.alerttext).getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.alerts_nested_content).getVisibility());
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    /**
     * The map dialog a row's locate button opens, on the alert's place (the seeded vehicles'
     * rows are dropped by the gate, so it is opened as the button does); close dismisses it.
     */
    @Test
    public void locationMapDialogShowsThePlace() throws Exception {
        Phone.signIn();
        Alerts a = Robolectric.buildActivity(Alerts.class).setup().get();
        LatLng at = new LatLng(18.5913, 73.7389);
        LoctionMapDialog d = new LoctionMapDialog(a, at);
        d.show();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) d.findViewById(R.id.location_map)).getMapAsync(m -> map[0] = m);
        Phone.settle(300);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(at, map[0].getMarkers().get(0).getPosition());
        assertNotNull(((TextView) d.findViewById(R.id.location_text)).getText());
        ((MaterialRippleLayout) d.findViewById(R.id.closebtn)).getChildAt(0).performClick();
        assertFalse(d.isShowing());
    }

    /** Alerts rebuilt by the system, as after a rotation, brings its tab back and loads it again. */
    @Test
    public void recreatedAlertsReloadTheirTab() throws Exception {
        Phone.signIn();
        ActivityController<Alerts> c = Robolectric.buildActivity(Alerts.class).setup();
        assertNotNull(page(c.get(), 0, 0));
        c.recreate();
        assertNotNull(page(c.get(), 0, 0));
    }
}
