/*
 * Opens Home on its premium tab by putting premium_redirect on the intent that StoreHelpers.signIn
 * returns. It then checks the plans from the server and follows the monthly plan to payment. Frame
 * pausing and waiting reuse the static helpers of NewPremiumActivityTest. The extra has to be on
 * the intent before StoreHelpers.start builds Home.
 */
package io.carx.CarX.ui.NewPremium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPremiumFragmentTest {

    /** Home opened on its premium tab (as the sign-in's device dialog opens it) shows the
     *  plans from the server, and the monthly plan goes on to payment. */
    @Test
    public void homePremiumTabShowsPlansAndBuysMonthly() throws Exception {
        Intent home = StoreHelpers.signIn();
        NewPremiumActivityTest.pauseFrames();
        home.putExtra("premium_redirect", true);
        Home activity = (Home) StoreHelpers.start(home);
        // buy1_text is checked for null first, because the premium views exist only once the tab's
        // content has been added to Home.
        assertTrue(NewPremiumActivityTest.waitFor(() -> activity.findViewById(R.id.buy1_text) != null
                && ((TextView) activity.findViewById(R.id.buy1_text)).getText().toString().startsWith("PAY"), 10000));
        // This always waits a full second, letting later server responses settle before the yearly
        // text is read.
        NewPremiumActivityTest.waitFor(() -> false, 1000);
        assertEquals("PAY ₹699/ Year", ((TextView) activity.findViewById(R.id.buy2_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.buy1).isShown());
        NewPremiumActivityTest.frames();
        Phone.screenshot(activity, "home-premium");

        activity.findViewById(R.id.buy1).performClick();
        // The intent is read without waiting, which relies on the monthly click starting
        // Payment_gateway at once.
        Intent toPay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Payment_gateway.class.getName(), toPay.getComponent().getClassName());
        model_cart cart = new Gson().fromJson(toPay.getStringExtra("data"), model_cart.class);
        assertEquals(79, cart.getAmount());
        // The monthly cart is ₹79 and is tagged "subscription", unlike the resubscribe and retry
        // carts in NewPremiumActivityTest.
        assertEquals("subscription", cart.getProduct().getPaymentType());
    }
}
