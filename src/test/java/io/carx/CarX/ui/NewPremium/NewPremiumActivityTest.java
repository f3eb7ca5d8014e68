/*
 * Tests NewPremiumActivity against the in-process FleetServer. Prices and plan buttons come from
 * the server's account data. A purchase click starts Payment_gateway with a model_cart in its
 * "data" extra, and the order the gateway creates is read back with lastOrder. Frames are paused
 * by pauseFrames and moved on only through frames and this class's waitFor, which open and
 * waitForStart build on. The second test changes the server's shared account object and sets it
 * back in finally.
 */
package io.carx.CarX.ui.NewPremium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import standin.server.FleetServer;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPremiumActivityTest {

    /** Prices and the (expired) state come from the server; the yearly plan goes on to payment,
     *  whose order stays unpaid. */
    @Test
    public void pricesFromServerAndBuyGoesToPayment() throws Exception {
        StoreHelpers.signIn();
        // Frames are paused before the screen opens, so the endless carousel cannot keep the main
        // looper busy.
        pauseFrames();
        NewPremiumActivity premium = open();
        // ₹79 is the monthly price and ₹699 the yearly price shown on the two plan buttons.
        assertEquals("PAY ₹79/ Month", text(premium, R.id.buy1_text));
        assertEquals("PAY ₹699/ Year", text(premium, R.id.buy2_text));
        assertTrue(premium.findViewById(R.id.buy1).isShown());
        // buy3, the resubscription button, is hidden in the seeded account's state.
        assertFalse(premium.findViewById(R.id.buy3).isShown());
        frames();
        Phone.screenshot(premium, "premium");

        premium.findViewById(R.id.buy2).performClick();
        // The next started intent is read with no wait, which relies on the click starting
        // Payment_gateway synchronously.
        Intent toPay = shadowOf(premium).getNextStartedActivity();
        model_cart cart = new Gson().fromJson(toPay.getStringExtra("data"), model_cart.class);
        assertEquals(699, cart.getAmount());
        assertEquals(12, cart.getProduct().getValidity());
        // Starting the gateway makes it create the order on the server, which lastOrder then
        // reads.
        Payment_gateway pay = (Payment_gateway) StoreHelpers.start(toPay);
        assertTrue(waitFor(() -> pay.findViewById(R.id.webView).isShown(), 10000));
        JsonObject order = lastOrder();
        // The order price is in paise: 699 × 100 = 69900. Its status stays "created" because the
        // payment web view is never completed.
        assertEquals("69900", order.get("price").getAsString());
        assertEquals("subscription", order.get("paymentType").getAsString());
        assertEquals("created", order.get("status").getAsString());
    }

    /** The state follows sub_status and validity: cancelled with days left offers the ₹1
     *  resubscription, failed offers the retry at the plan's price, paused keeps the plans and
     *  tells the days left, active hides the plans. The
     *  resubscribe and retry carts carry no paymentType and still create their orders. */
    @Test
    public void stateFromSubStatusAndValidityLeadsToResubscribeRetryOrNothing() throws Exception {
        StoreHelpers.signIn();
        pauseFrames();
        // account is the server's own data object, so each change below is seen by the next
        // screen's request.
        JsonObject account = FleetServer.start().data.getAsJsonObject("account");
        long now = System.currentTimeMillis() / 1000;
        try {
            account.addProperty("sub_status", "cancelled");
            // Validity is now + 10 days + 1 hour. The extra hour keeps the day count the screen
            // shows at 10 even as seconds pass during the test.
            account.addProperty("premiumValidity", now + 10 * 86400 + 3600);
            NewPremiumActivity cancelled = open();
            assertTrue(cancelled.findViewById(R.id.buy3).isShown());
            assertFalse(cancelled.findViewById(R.id.buy1).isShown());
            assertEquals("Reactivate Subscription For ₹1", text(cancelled, R.id.buy3_text));
            assertTrue(text(cancelled, R.id.remaining_premium_days).contains(" 10 days "));
            cancelled.findViewById(R.id.buy3).performClick();
            Intent resub = waitForStart(cancelled);
            assertEquals("yes", resub.getStringExtra("isReSub"));
            Payment_gateway pay = (Payment_gateway) StoreHelpers.start(resub);
            assertTrue(waitFor(() -> pay.findViewById(R.id.webView).isShown(), 10000));
            // paynow is in paise, so "100" is the ₹1 resubscription. The resubscribe cart sends an
            // empty paymentType.
            assertEquals("100", lastOrder().get("paynow").getAsString());
            assertEquals("Yes", lastOrder().get("isReSub").getAsString());
            assertEquals("", lastOrder().get("paymentType").getAsString());

            account.addProperty("sub_status", "failed");
            NewPremiumActivity failed = open();
            assertTrue(failed.findViewById(R.id.buy4).isShown());
            // buy4's text is set after a later load, so the test waits for it rather than reading
            // it at once.
            assertTrue(waitFor(() -> text(failed, R.id.buy4_text).equals("Reactivate Subscription For ₹99"), 10000));
            failed.findViewById(R.id.buy4).performClick();
            Intent retry = waitForStart(failed);
            assertEquals("yes", retry.getStringExtra("isFailedRetry"));
            Payment_gateway pay2 = (Payment_gateway) StoreHelpers.start(retry);
            assertTrue(waitFor(() -> pay2.findViewById(R.id.webView).isShown(), 10000));
            assertEquals("Yes", lastOrder().get("isFailedRetry").getAsString());
            // 7900 paise is ₹79, the monthly price.
            assertEquals("7900", lastOrder().get("paynow").getAsString());

            // Paused keeps the 10-day validity set above, so the second remaining-days text shows
            // " 10 days ".
            account.addProperty("sub_status", "paused");
            NewPremiumActivity paused = open();
            assertTrue(paused.findViewById(R.id.buy1).isShown());
            assertFalse(paused.findViewById(R.id.buy3).isShown());
            assertTrue(text(paused, R.id.remaining_premium_days2).contains(" 10 days "));

            account.addProperty("sub_status", "active");
            NewPremiumActivity active = open();
            assertTrue(active.findViewById(R.id.preimSubValid).isShown());
            assertFalse(active.findViewById(R.id.buy1).isShown());
            assertFalse(active.findViewById(R.id.buy2).isShown());
        } finally {
            // Runs even when an assertion fails, so later tests in the same process see the
            // account as cancelled with a fixed premiumValidity.
            account.addProperty("sub_status", "cancelled");
            account.addProperty("premiumValidity", 1700000000);
        }
    }

    /** The feature carousel scrolls for ever; with frames coming only when a test draws one,
     *  the main looper can go idle between steps. */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Phone.waitFor with the paused clock moved on a little at each step (a message posted from
     *  another thread is due only on the next tick). */
    static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // Each poll first draws frames, so messages that are due on the paused clock get run
        // before the condition is checked.
        return Phone.waitFor(() -> {
            frames();
            return condition.getAsBoolean();
        }, millis);
    }

    /** A few frames, so that the screen is laid out before a screenshot. */
    static void frames() {
        // Each call moves the clock 5 × 17 ms = 85 ms, idling the main looper after every step so
        // that due messages and frame callbacks run.
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(17));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static NewPremiumActivity open() throws Exception {
        // The explicit intent names the activity itself, so extras-free behaviour is what gets
        // tested.
        NewPremiumActivity premium = Robolectric.buildActivity(NewPremiumActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), NewPremiumActivity.class)).setup().get();
        // If the prices never arrive, the failure message lists every text on the screen to show
        // what was displayed instead.
        assertTrue(StoreHelpers.texts(premium.getWindow().getDecorView()).toString(),
                waitFor(() -> text(premium, R.id.buy1_text).startsWith("PAY"), 10000));
        // The condition is never true, so this always waits the full second. Late responses can
        // land before the caller asserts, and the result is ignored.
        waitFor(() -> false, 1000);
        return premium;
    }

    /**
     * Uses this class's waitFor rather than Phone.waitFor, so the clock keeps moving while it
     * waits for a started activity.
     */
    private static Intent waitForStart(android.app.Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JsonObject lastOrder() {
        // The newest order is the last element of the array. An empty array would throw here.
        com.google.gson.JsonArray orders = FleetServer.start().data.getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
