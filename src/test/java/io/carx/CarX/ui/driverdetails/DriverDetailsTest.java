/*
 * Drives the DriverDetails screen with the extras the vehicle list sends, covering the overview
 * summary and parking state, the route, statistics and heatmap tabs, the parking, reboot, edit,
 * KYC, tracking and playback controls, and the premium offer by account type. Each tab or action
 * starts a request, so assertions poll with Phone.waitFor, and where the result is stored the
 * server's side is read back through TrackingHelpers.post. Native graphics mode lets the maps,
 * chart and screenshots render.
 */
package io.carx.CarX.ui.driverdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Dialogs.WentWrong;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;
import io.carx.CarX.ui.KYC.KycActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriverDetailsTest {

    /** The extras the vehicle list (CustomAdapter) starts DriverDetails with. */
    static Intent opened(int carId, String plate, String vtype, int ignition) {
        // driverlastknown is epoch seconds one minute in the past, so the screen sees a recent
        // last fix; driverstatus carries the ignition value passed in, 1 or 0 in these tests.
        return new Intent(ApplicationProvider.getApplicationContext(), DriverDetails.class)
                .putExtra("carId", carId).putExtra("drivername", "Ravi").putExtra("drivervehicleno", plate)
                .putExtra("driverorg", "").putExtra("driverstatus", ignition)
                .putExtra("driverlat", 73.8567).putExtra("driverlon", 18.5204).putExtra("drivertyp", vtype)
                .putExtra("driverlastknown", String.valueOf(System.currentTimeMillis() / 1000 - 60))
                .putExtra("mileage", 40);
    }

    /** Overview summary and parking state, then the route, statistics and heatmap tabs fill from the server. */
    @Test
    public void overviewAndTabsShowTheServersData() throws Exception {
        Phone.signIn();
        DriverDetails a = Robolectric.buildActivity(DriverDetails.class, opened(101, "MH12AB1234", "car", 1)).setup().get();
        TextView monthKm = a.findViewById(R.id.month_km);
        Button parking = a.findViewById(R.id.togglebutton);
        // The wait requires the parking prefix so it ends only after the server's parking state
        // has replaced the button's initial text.
        assertTrue(Phone.waitFor(() -> monthKm.getText().length() > 0 && parking.getText().toString().startsWith("parking"), 10000));
        // parseInt throws unless the month distance is a whole number, so this also checks its
        // format.
        assertTrue(Integer.parseInt(monthKm.getText().toString()) > 0);
        assertEquals("parking off", parking.getText().toString());
        Phone.screenshot(a, "DriverDetails-overview");

        // The map is fetched before the tab click so the polyline drawn after the route reply
        // lands on this same GoogleMap.
        GoogleMap route = TrackingHelpers.map(a, R.id.driverroutemap);
        a.findViewById(R.id.routetab).performClick();
        assertTrue(Phone.waitFor(() -> !route.getPolylines().isEmpty(), 10000));
        // At least eleven points must be drawn in the route's first polyline.
        assertTrue(route.getPolylines().get(0).getPoints().size() > 10);
        assertEquals(a.getColor(R.color.colorPrimaryDark), route.getPolylines().get(0).getColor());

        BarChart chart = a.findViewById(R.id.gpsstats);
        a.findViewById(R.id.statstab).performClick();
        assertTrue(Phone.waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() > 0, 10000));

        GoogleMap heat = TrackingHelpers.map(a, R.id.heatmapnew);
        a.findViewById(R.id.heatmaptab).performClick();
        assertTrue(Phone.waitFor(() -> !heat.getTileOverlays().isEmpty(), 10000));
        Phone.screenshot(a, "DriverDetails");
    }

    /**
     * Parking on is sent and kept; reboot asks first, then is sent; edit updates this screen's
     * vehicle; KYC and the driver map get the carId they read; playback stays behind premium.
     */
    @Test
    public void parkingRebootEditAndKyc() throws Exception {
        Phone.signIn();
        DriverDetails a = Robolectric.buildActivity(DriverDetails.class, opened(102, "MH12CD5678", "bike", 0)).setup().get();
        Button parking = a.findViewById(R.id.togglebutton);
        assertTrue(Phone.waitFor(() -> parking.getText().toString().equals("parking off"), 10000));
        // onToggleClicked is called directly; the label flips at once, while the server only
        // learns of it through a request, so the server is polled separately.
        a.onToggleClicked(parking);
        assertEquals("parking on", parking.getText().toString());
        assertTrue(Phone.waitFor(() -> {
            try {
                // Any network or JSON failure counts as not yet, so the poll keeps retrying until
                // parking reads 1 or ten seconds pass.
                return TrackingHelpers.post("getparking2", "carId", "102").getAsJsonObject()
                        .getAsJsonObject("data").getAsJsonObject("output").get("parking").getAsInt() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // Toggles back so the label, and the request it sends, return vehicle 102 to parking off.
        a.onToggleClicked(parking);
        assertEquals("parking off", parking.getText().toString());

        a.findViewById(R.id.vehiclereset).performClick();
        WentWrong confirm = (WentWrong) ShadowDialog.getLatestDialog();
        // In this dialog cancelbtn is the button that confirms the reboot, as the success toast
        // that follows shows.
        confirm.cancelbtn.performClick();
        assertTrue(Phone.waitFor(() -> "Vehicle reboot successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));

        a.findViewById(R.id.edit_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof EditProfile);
        ((android.widget.Spinner) edit.findViewById(R.id.vtype_sel)).setSelection(3); // Bike
        ((EditText) edit.findViewById(R.id.mileage_text)).setText("45");
        // The save needs a reply before the dialog closes, so the wait is on the dialog before the
        // activity's fields are read.
        edit.findViewById(R.id.editpro_savebtn).performClick();
        assertTrue(Phone.waitFor(() -> !edit.isShowing(), 10000));
        // The saved values are written back into this activity's mileage and Vtype fields; Vtype
        // takes the spinner's label, capitalized.
        assertEquals(45, a.mileage);
        assertEquals("Bike", a.Vtype);

        // kyc_button is the view's click handler, called directly with its own view.
        a.kyc_button(a.findViewById(R.id.kyc_button));
        Intent kyc = shadowOf(a).getNextStartedActivity();
        assertEquals(KycActivity.class.getName(), kyc.getComponent().getClassName());
        // carId reaches KYC as a String even though DriverDetails received it as an int.
        assertEquals("102", kyc.getExtras().getString("carId"));

        a.findViewById(R.id.trackbutton).performClick();
        Intent track = shadowOf(a).getNextStartedActivity();
        assertEquals(io.carx.CarX.ui.DriverTrackMap.newDriverMap.class.getName(), track.getComponent().getClassName());
        assertEquals("102", track.getStringExtra("carId"));
        a.findViewById(R.id.routeplay).performClick(); // a free account: the premium screen, not the playback
        assertEquals(io.carx.CarX.ui.Premium.PremiumFeatures.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A free account sees the premium offer, quote and buy buttons in it, and "Buy later" hides it; a premium account never sees it. */
    @Test
    public void premiumOfferOnlyForFreeAccountsAndBuyLaterHidesIt() throws Exception {
        Phone.signIn();
        Context app = ApplicationProvider.getApplicationContext();
        // isPremium in the session preferences decides whether the offer shows; committing before
        // building the activity makes its setup read the new value.
        app.getSharedPreferences("IDvalue", 0).edit().putInt("isPremium", 0).commit();
        DriverDetails free = Robolectric.buildActivity(DriverDetails.class, opened(101, "MH12AB1234", "car", 1)).setup().get();
        View offer = free.findViewById(R.id.promote_prem);
        View later = free.findViewById(R.id.buy_later);
        assertTrue(offer.isShown() && later.isShown() && free.findViewById(R.id.buy_nowbtn).isShown());
        later.performClick();
        // isShown is false when the view or any ancestor is not visible, so this passes whether
        // Buy later hides each view or a parent they share.
        assertFalse(later.isShown() || free.findViewById(R.id.buy_nowbtn).isShown() || free.findViewById(R.id.premium_quote).isShown());

        app.getSharedPreferences("IDvalue", 0).edit().putInt("isPremium", 1).commit();
        DriverDetails premium = Robolectric.buildActivity(DriverDetails.class, opened(101, "MH12AB1234", "car", 1)).setup().get();
        assertFalse(premium.findViewById(R.id.buy_later).isShown() || premium.findViewById(R.id.buy_nowbtn).isShown());
    }
}
