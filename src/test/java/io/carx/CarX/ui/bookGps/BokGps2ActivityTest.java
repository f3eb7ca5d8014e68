/*
 * Runs a GPS booking from the plan screen through Payment_gateway against FleetServer. The booking
 * screen sends a model_cart as JSON, and the gateway creates an order that
 * Payment_gatewayTest.lastOrder reads back. onPaymentSuccess is then called by hand with that
 * order's id. Counting the server's purchases before that call picks out the one record that
 * success adds.
 */
package io.carx.CarX.ui.bookGps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.Razorpay.Payment_gatewayTest;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import standin.server.FleetServer;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BokGps2ActivityTest {

    /** The booking screen loads the plans (best seller preselected) and the default prepaid
     *  coupon, which forces full payment at the plan's price less the cashback per device; paying
     *  creates an unpaid booking order without a vehicle; only the test's reported success records
     *  the booking and offers to add its address. */
    @Test
    public void bookingTwoDevicesCreatesOrderAndIsRecordedOnlyOnReportedSuccess() throws Exception {
        StoreHelpers.signIn();
        BokGps2Activity book = Robolectric.buildActivity(BokGps2Activity.class,
                new Intent(ApplicationProvider.getApplicationContext(), BokGps2Activity.class)).setup().get();
        Button pay = book.findViewById(R.id.payButton);
        // The pay label updates only once the plans and the default coupon have loaded, so waiting
        // on it avoids reading earlier state.
        assertTrue(Phone.waitFor(() -> pay.getText().toString().equals("PAY ₹3499"), 10000));
        assertEquals("GOLD", ((TextView) book.findViewById(R.id.plan_name)).getText().toString());
        assertFalse(book.findViewById(R.id.checkBox1).isEnabled());
        Phone.screenshot(book, "booking");

        book.findViewById(R.id.plus_button).performClick();
        // One more device doubles the plan price: 2 × 3499 = 6998.
        assertEquals("PAY ₹6998", pay.getText().toString());
        pay.performClick();
        Intent toPay = shadowOf(book).getNextStartedActivity();
        model_cart cart = new Gson().fromJson(toPay.getStringExtra("data"), model_cart.class);
        assertEquals(6998, cart.getAmount());
        // For two devices the reward carried to payment is "600".
        assertEquals("600", cart.getCoupon_reward());
        assertNull(cart.getVehicle());

        Payment_gateway gateway = (Payment_gateway) StoreHelpers.start(toPay);
        assertTrue(Phone.waitFor(() -> gateway.findViewById(R.id.webView).isShown(), 10000));
        JsonObject order = Payment_gatewayTest.lastOrder();
        assertEquals("booking", order.get("type").getAsString());
        // With no vehicle, carId and paymentType go to the order empty.
        assertEquals("", order.get("carId").getAsString());
        assertEquals("", order.get("paymentType").getAsString());
        // The order price is the cart amount times 100, so 6998 gives 699800.
        assertEquals("699800", order.get("price").getAsString());
        assertFalse(order.get("paid").getAsBoolean());

        // Taking the count before success makes it the index of the record that success appends.
        int purchases = FleetServer.start().data.getAsJsonArray("purchases").size();
        gateway.buildPostData();
        // Success carries the order's id together with the payment id and signature that
        // paymentData builds.
        gateway.onPaymentSuccess("pay_T3", Payment_gatewayTest.paymentData(order.get("id").getAsString(), "pay_T3", "sig_T3"));
        assertTrue(Phone.waitFor(() -> gateway.findViewById(R.id.add_address).isShown(), 10000));
        // After success the add-address option shows and the back control stays hidden.
        assertFalse(gateway.findViewById(R.id.sback).isShown());
        JsonObject p = FleetServer.start().data.getAsJsonArray("purchases").get(purchases).getAsJsonObject();
        assertEquals("booking", p.get("product_type").getAsString());
        assertEquals("0", p.get("remaining_balance").getAsString());
        assertEquals("cashback", p.get("coupon_type").getAsString());
    }
}
