/*
 * Drives the premium purchase path under Robolectric against the in-process fleet server. It signs
 * in, opens the features screen and checks the plan price and the expired state, then follows the
 * buy button into the cart and the payment gateway. Each later screen is reached by taking the
 * Intent the previous one started and launching it through StoreHelpers.start, so the steps must
 * run in this order. The final checks read the newest order in the server data, which this
 * purchase is expected to have added.
 */
package io.carx.CarX.ui.Premium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import io.carx.CarX.ui.Store.newStore.StoreCart;
import standin.server.FleetServer;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumFeaturesTest {

    /** The features screen (as Settings opens it) shows the plans and the expired state; its
     *  cards stay behind the gate, and buying goes through the cart to an unpaid order. */
    @Test
    public void featuresStayGatedAndBuyingGoesThroughCartToUnpaidOrder() throws Exception {
        StoreHelpers.signIn();
        // setup() runs create, start and resume, so the screen is already loading its plans when
        // the poll below begins.
        PremiumFeatures features = Robolectric.buildActivity(PremiumFeatures.class,
                new Intent(ApplicationProvider.getApplicationContext(), PremiumFeatures.class)).setup().get();
        // Waits up to 10 s for both the offer price and the buy-premium view; the price text
        // carries a leading space.
        assertTrue(Phone.waitFor(() -> text(features, R.id.offprice).equals(" ₹79")
                && features.findViewById(R.id.getpremium).isShown(), 10000));
        assertEquals("/12 MONTHS", text(features, R.id.valid2));
        // With premiumvalid hidden, the screen is in its expired state.
        assertFalse(features.findViewById(R.id.premiumvalid).isShown());
        Phone.screenshot(features, "features");

        // A gated card starts PremiumFeatures again instead of the feature itself, which is how
        // the gate shows.
        features.findViewById(R.id.routeplaycard).performClick();
        assertEquals(PremiumFeatures.class.getName(),
                shadowOf(features).getNextStartedActivity().getComponent().getClassName());

        features.findViewById(R.id.buybtn).performClick();
        Intent toCart = shadowOf(features).getNextStartedActivity();
        assertEquals(StoreCart.class.getName(), toCart.getComponent().getClassName());
        StoreCart cart = (StoreCart) StoreHelpers.start(toCart);
        assertTrue(Phone.waitFor(() -> cart.findViewById(R.id.coupon_success).isShown(), 10000));
        // 72 is the cart total once the coupon has applied, without a currency sign, against the
        // 79 offer price.
        assertEquals("72", text(cart, R.id.totalamount));
        cart.findViewById(R.id.btnproceed).performClick();
        Payment_gateway pay = (Payment_gateway) StoreHelpers.start(shadowOf(cart).getNextStartedActivity());
        assertTrue(Phone.waitFor(() -> pay.findViewById(R.id.webView).isShown(), 10000));
        // FleetServer.start() hands back the server's live data object, so the orders array is
        // read directly and the newest order is the last element.
        JsonArray orders = FleetServer.start().data.getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals("CarX Premium Subscription for 1 month.", order.get("title").getAsString());
        assertEquals("00010", order.get("carId").getAsString());
        assertEquals("", order.get("paymentType").getAsString());
        // The stored price is 7200, a hundredfold the 72 cart total, and paymentType stays empty
        // while paid is false.
        assertEquals("7200", order.get("price").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
