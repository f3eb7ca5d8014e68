/*
 * Robolectric tests for two subscription screens, both starting from the signed-in state that
 * Phone.signIn stores. The first test opens SubscriptionBlockActivity, checks its prices, then
 * clicks its two buttons in turn, each time taking the started intent from nextStarted. The second
 * test rewrites the stored vehicles so that Home starts SubscriptionFailedActivity, then retries
 * payment from it. In both tests, cart checks that the intent goes to Payment_gateway and reads
 * the order JSON from its "data" extra.
 */
package io.carx.CarX.ui.MyLicence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.Home;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionBlockActivityTest {

    /**
     * Polls for up to 10 seconds, because the click may start the next activity only after
     * background work finishes. The one-slot array lets the lambda keep the intent it found, since
     * a lambda cannot assign a local variable; if nothing starts in time, the assertion fails the
     * test.
     */
    private static Intent nextStarted(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
        return next[0];
    }

    private static JsonObject cart(Intent pay) {
        // The component check comes first, so a click that opened the wrong screen fails here
        // rather than when its extras are parsed.
        assertEquals(Payment_gateway.class.getName(), pay.getComponent().getClassName());
        return JsonParser.parseString(pay.getStringExtra("data")).getAsJsonObject();
    }

    /**
     * The cancelled subscription of the first vehicle: its licence balance, reactivation at the
     * monthly plan's price, and the switch to the annual plan less what was last paid.
     */
    @Test
    public void reactivateOrSwitchToAnnual() throws Exception {
        Phone.signIn();
        // Precondition: the seeded account must already have its subscription warning set, or the
        // block screen would have nothing to show.
        assertEquals("yes", SettingsHelpers.idValue().getString("sub_warn", ""));
        Activity a = Robolectric.buildActivity(SubscriptionBlockActivity.class).setup().get();
        Button annual = a.findViewById(R.id.switch_to_annual);
        // The button text is filled in only after loading, so the test waits for it before taking
        // the screenshot and comparing.
        assertTrue(Phone.waitFor(() -> annual.getText().toString().startsWith("Switch to Annual"), 10000));
        SettingsHelpers.shot(a, "SubscriptionBlock");
        // Annual plan 1499 less the 149 last paid for vehicle 101's renewal.
        assertEquals("Switch to Annual, Just pay \u20B91350", annual.getText().toString());
        // Only the prefix is checked, so the number after the minus sign may change from run to
        // run.
        assertTrue(((TextView) a.findViewById(R.id.balance_days)).getText().toString().startsWith("You have a balance license of -"));

        // Reactivation charges the monthly price, 149, for vehicle 101 and marks the intent with
        // isReSub "yes". Note the lower-case value, unlike the "Yes" the annual switch sends.
        a.findViewById(R.id.re_activation).performClick();
        Intent resub = nextStarted(a);
        assertEquals("yes", resub.getStringExtra("isReSub"));
        JsonObject c = cart(resub);
        assertEquals(149, c.get("amount").getAsInt());
        assertEquals(101, c.getAsJsonObject("vehicle").get("carId").getAsInt());

        // The same block screen can start a second payment, so the annual button is clicked
        // without reopening the activity.
        annual.performClick();
        Intent sw = nextStarted(a);
        assertEquals("Yes", sw.getStringExtra("isSwitch"));
        c = cart(sw);
        // 1350 is 1499 − 149, matching the button label, and the product's validity of 12 marks
        // the annual plan.
        assertEquals(1350, c.get("amount").getAsInt());
        assertEquals(12, c.getAsJsonObject("product").get("validity").getAsInt());
    }

    /** Home with failed_warn "yes" opens SubscriptionFailedActivity; retry goes on to payment. */
    @Test
    public void failedSubscriptionRetries() throws Exception {
        Phone.signIn();
        // Every stored vehicle is made active with a licence that runs for another 100 days. Only
        // the third one (index 2) gets sub_status "failed", so it is the only vehicle the failed
        // screen can pick.
        JsonArray vehicles = JsonParser.parseString(SettingsHelpers.idValue().getString("myvehicles", "")).getAsJsonArray();
        for (int i = 0; i < vehicles.size(); i++) {
            JsonObject v = vehicles.get(i).getAsJsonObject();
            v.addProperty("status", "active");
            v.addProperty("licExp", String.valueOf(SettingsHelpers.now() + 100 * SettingsHelpers.DAY));
            v.addProperty("sub_status", i == 2 ? "failed" : "active");
        }
        // The other warnings are set to "no" so that only failed_warn decides what Home starts.
        // commit() writes synchronously, so the values are stored before Home is built.
        SettingsHelpers.idValue().edit().putString("myvehicles", vehicles.toString()).putString("licBlk", "no")
                .putString("amcBlk", "no").putString("sub_warn", "no").putString("failed_warn", "yes").commit();
        Activity home = Robolectric.buildActivity(Home.class).setup().get();
        Intent failed = null;
        // Home may start several activities, so all queued intents are drained and the last one
        // aimed at SubscriptionFailedActivity is kept. Intents with no component are skipped to
        // avoid a null dereference.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SubscriptionFailedActivity.class.getName())) failed = i;
        }
        assertNotNull(failed);

        // Building the activity from the intent Home sent passes along whatever extras Home put on
        // it.
        Activity a = Robolectric.buildActivity(SubscriptionFailedActivity.class, failed).setup().get();
        assertEquals("Imran Shaikh (MH14EF9012)", ((TextView) a.findViewById(R.id.subfailed_vehicle)).getText().toString());
        a.findViewById(R.id.subfailed_retry).performClick();
        Intent retry = nextStarted(a);
        assertEquals("yes", retry.getStringExtra("isFailedRetry"));
        JsonObject c = cart(retry);
        assertEquals(149, c.get("amount").getAsInt());
        // The retry charges the monthly 149 for carId 103, the vehicle at index 2 marked failed
        // above.
        assertEquals(103, c.getAsJsonObject("vehicle").get("carId").getAsInt());
    }
}
