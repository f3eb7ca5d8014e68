/*
 * Exercises AddVehicleWithQrStable, whose layout steps are separate views shown one at a time:
 * step1 scanner, step3 vehicle details, step4 message and step5 plans. The starting step depends
 * on the paystatus extra. The main test runs the full flow against FleetServer: code check,
 * vehicle added, plans listed, payment opened. The other tests start from a given paystatus and
 * check which step is visible, or how coupons change the price. Tests that change shared server
 * data put it back in finally blocks so later tests see it unchanged.
 */
package io.carx.CarX.ui.AddVehicle;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway2;
import io.carx.CarX.ui.home.HomeTabs;
import standin.server.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleWithQrStableTest {

    /**
     * Builds the start intent the way the vehicles tab does. paystatus selects the step the
     * activity opens on: "" for a new scan, or "failure", "success" or "homeresume" below. paymsg
     * carries the text for that step.
     */
    private static Intent fromVehiclesTab(String paystatus, String paymsg) {
        Intent intent = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), AddVehicleWithQrStable.class);
        intent.putExtra("paystatus", paystatus);
        intent.putExtra("paymsg", paymsg);
        return intent;
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown. This is how the tests
     * tell which step is on screen.
     */
    private static boolean shows(AddVehicleWithQrStable a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A scanned device code is checked (getQrcodeState2), the vehicle number is added with it
     * (addvehicleusingcode, kept by the server), then the plan list (newstorelist2) leads to payment.
     */
    @Test
    public void scannedCodeAddsVehicleThenPlansLeadToPayment() throws Exception {
        HomeTabs.signIn();
        // The Runnable from keep runs in finally, so the restore happens even when addsVehicle
        // throws partway through.
        Runnable restore = HomeTabs.keep("vehicles", "qrCodes");
        try {
            addsVehicle();
        } finally {
            restore.run();
        }
    }

    private void addsVehicle() throws Exception {
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("", "")).setup().get();
        assertTrue(shows(a, R.id.step1layout));

        // getQrStatus is called directly with the code, bypassing the camera scanner. The server
        // must recognise CX1001 for step3 to appear.
        a.getQrStatus("CX1001");
        HomeTabs.waitFor("vehicle details step", 5000, () -> shows(a, R.id.step3layout));
        ((EditText) a.findViewById(R.id.vehno)).setText("mh 12 zz 4321");
        // The number was typed in lower case with spaces. The server data and the payment extra
        // are expected to hold MH12ZZ4321, so it must reach them upper-cased with the spaces
        // removed.
        a.findViewById(R.id.finish).performClick();
        HomeTabs.waitFor("plan step", 5000, () -> shows(a, R.id.step5layout));
        // Reads the live server data directly, proving the vehicle was stored and not only that
        // the screen advanced.
        assertTrue(FleetServer.start().data.getAsJsonArray("vehicles").toString().contains("MH12ZZ4321"));

        RecyclerView plans = a.findViewById(R.id.license_recycle);
        // Waits in two stages: first until the adapter has rows, then until the period label
        // starts with "Selected Plan", showing the first plan was picked on its own. proceedpay is
        // clicked only after both.
        HomeTabs.waitFor("plans", 8000, () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0);
        HomeTabs.waitFor("first plan selected", 3000, () -> ((TextView) a.findViewById(R.id.license_period_text)).getText().toString().startsWith("Selected Plan"));
        a.findViewById(R.id.proceedpay).performClick();
        // getNextStartedActivity returns the intent the click started without running
        // Payment_gateway2. Its data extra must name the new vehicle number.
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Payment_gateway2.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("data"), pay.getStringExtra("data").contains("MH12ZZ4321"));
    }

    /** A code the server does not know keeps the scanner step with the invalid-code toast. */
    @Test
    public void unknownCodeStaysOnScanner() throws Exception {
        HomeTabs.signIn();
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("", "")).setup().get();
        // NOPE-0000 is not among the server's codes, so the invalid-code toast is expected and
        // step1 stays visible.
        a.getQrStatus("NOPE-0000");
        HomeTabs.waitFor("toast", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        // Compared against the string resource rather than literal text, so the check follows the
        // app's wording.
        assertEquals(a.getString(R.string.qradd_vehi_uidinval), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(a, R.id.step1layout));
    }

    /** Back from a failed payment (Payment_gateway2 sends paystatus failure, no carId): the plan step opens again. */
    @Test
    public void failedPaymentReopensPlans() throws Exception {
        HomeTabs.signIn();
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("failure", "Payment failed")).setup().get();
        // Nothing is waited for here: the step is already visible when setup returns, so it is
        // chosen from paystatus during creation.
        assertTrue(shows(a, R.id.step5layout));
    }

    /** The success return shows the message page. */
    @Test
    public void successReturnShowsAddedPage() throws Exception {
        HomeTabs.signIn();
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("success", "Paid")).setup().get();
        assertTrue(shows(a, R.id.step4layout));
    }

    /**
     * Resuming a licence purchase from Home (paystatus homeresume) loads the coupons (getcoupons2):
     * the visible ones are counted; a typed code that matches one is applied, any other is not.
     */
    @Test
    public void couponsOnThePlanStep() throws Exception {
        HomeTabs.signIn();
        Intent intent = fromVehiclesTab("homeresume", "");
        // licCarId and licVehNum name the vehicle whose licence purchase is resumed.
        intent.putExtra("licCarId", "101");
        intent.putExtra("licVehNum", "MH12AB1234");
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, intent).setup().get();
        TextView count = a.findViewById(R.id.no_of_coupon);
        HomeTabs.waitFor("coupons", 5000, () -> count.getText().toString().endsWith("Coupon available"));
        // The label has the form "<count> Coupon available", and two coupons are expected.
        assertEquals("2 Coupon available", count.getText().toString());

        EditText code = a.findViewById(R.id.promotext);
        TextView applied = a.findViewById(R.id.couponmessage);
        // Matching runs as the text changes, with no button press. Right after setText, WELCOME50
        // shows the message and a discount of 50. A code that matches nothing hides the message
        // and resets the discount to 0.
        code.setText("WELCOME50");
        assertEquals(View.VISIBLE, applied.getVisibility());
        assertEquals("50", ((TextView) a.findViewById(R.id.discount)).getText().toString());
        code.setText("NOSUCH");
        assertEquals(View.GONE, applied.getVisibility());
        assertEquals("0", ((TextView) a.findViewById(R.id.discount)).getText().toString());
    }

    /** With the server's own Trackx plans (isTrackx yes), the plan step lists them with their prices, picks the first, and a coupon applies to it. */
    @Test
    public void trackxPlansTakeCoupons() throws Exception {
        HomeTabs.signIn();
        com.google.gson.JsonObject data = FleetServer.start().data;
        // isTrackx is changed on the shared server data and set back to "no" in finally, so other
        // tests see that value.
        data.addProperty("isTrackx", "yes");
        try {
            Intent intent = fromVehiclesTab("homeresume", "");
            intent.putExtra("licCarId", "101");
            intent.putExtra("licVehNum", "MH12AB1234");
            AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, intent).setup().get();
            RecyclerView plans = a.findViewById(R.id.license_recycle2);
            TextView payable = a.findViewById(R.id.payable_amount);
            // 1999 in the payable field shows that the first Trackx plan was picked. The first
            // row's price view must show the same amount prefixed with the rupee sign.
            HomeTabs.waitFor("trackx plan picked", 8000, () -> "1999".equals(payable.getText().toString()));
            assertEquals("\u20B91999", ((TextView) plans.getChildAt(0).findViewById(R.id.licence_plan_price)).getText().toString());
            HomeTabs.waitFor("coupons", 5000, () -> ((TextView) a.findViewById(R.id.no_of_coupon)).getText().toString().endsWith("Coupon available"));
            ((EditText) a.findViewById(R.id.promotext)).setText("WELCOME50");
            // With WELCOME50 applied, the payable amount drops from 1999 to 1949: the 50 discount
            // is taken off the plan price.
            assertEquals("1949", payable.getText().toString());
        } finally {
            data.addProperty("isTrackx", "no");
        }
    }
}
