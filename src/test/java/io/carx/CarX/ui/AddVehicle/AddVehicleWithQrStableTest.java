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

    private static Intent fromVehiclesTab(String paystatus, String paymsg) {
        Intent intent = new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), AddVehicleWithQrStable.class);
        intent.putExtra("paystatus", paystatus);
        intent.putExtra("paymsg", paymsg);
        return intent;
    }

    private static boolean shows(AddVehicleWithQrStable a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * B4: a scanned device code is checked (getQrcodeState2), the vehicle number is added with it
     * (addvehicleusingcode, kept by the server), then the plan list (newstorelist2) leads to payment.
     */
    @Test
    public void scannedCodeAddsVehicleThenPlansLeadToPayment() throws Exception {
        HomeTabs.signIn();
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

        a.getQrStatus("CX1001");
        HomeTabs.waitFor("vehicle details step", 5000, () -> shows(a, R.id.step3layout));
        ((EditText) a.findViewById(R.id.vehno)).setText("mh 12 zz 4321");
        a.findViewById(R.id.finish).performClick();
        HomeTabs.waitFor("plan step", 5000, () -> shows(a, R.id.step5layout));
        assertTrue(FleetServer.start().data.getAsJsonArray("vehicles").toString().contains("MH12ZZ4321"));

        RecyclerView plans = a.findViewById(R.id.license_recycle);
        HomeTabs.waitFor("plans", 8000, () -> plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0);
        HomeTabs.waitFor("first plan selected", 3000, () -> ((TextView) a.findViewById(R.id.license_period_text)).getText().toString().startsWith("Selected Plan"));
        a.findViewById(R.id.proceedpay).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Payment_gateway2.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("data"), pay.getStringExtra("data").contains("MH12ZZ4321"));
    }

    /** A code the server does not know keeps the scanner step with the invalid-code toast. */
    @Test
    public void unknownCodeStaysOnScanner() throws Exception {
        HomeTabs.signIn();
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("", "")).setup().get();
        a.getQrStatus("NOPE-0000");
        HomeTabs.waitFor("toast", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.qradd_vehi_uidinval), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(a, R.id.step1layout));
    }

    /** Back from a failed payment (Payment_gateway2 sends paystatus failure, no carId): the plan step opens again. */
    @Test
    public void failedPaymentReopensPlans() throws Exception {
        HomeTabs.signIn();
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("failure", "Payment failed")).setup().get();
        assertTrue(shows(a, R.id.step5layout));
    }

    /** The success return shows the message page. */
    @Test
    public void successReturnShowsAddedPage() throws Exception {
        HomeTabs.signIn();
        AddVehicleWithQrStable a = Robolectric.buildActivity(AddVehicleWithQrStable.class, fromVehiclesTab("success", "Paid")).setup().get();
        assertTrue(shows(a, R.id.step4layout));
    }
}
