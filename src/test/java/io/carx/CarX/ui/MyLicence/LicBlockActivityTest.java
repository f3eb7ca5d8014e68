/*
 * Robolectric tests of LicBlockActivity, the screen that sells licence renewals, AMC plans and
 * subscriptions in the mode chosen by the "red_status" extra or by a deep link. Both open helpers
 * end in the same wait: plan rows are present, the buy button reads "PAY…" and the coupons have
 * loaded, so each test starts from a priced screen. Before opening, tests rewrite the account's
 * stored "myvehicles" JSON to decide which vehicle each mode picks. They then read the cart from
 * the "data" extra of the next started activity. The first test also launches Payment_gateway and
 * watches FleetServer's "orders" and "purchases" arrays.
 */
package io.carx.CarX.ui.MyLicence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.carx.CarX.SettingsHelpers;
import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class LicBlockActivityTest {

    /**
     * Wraps a mode name in an explicit intent. Intents that come from Home or from a deep link go
     * straight to the Intent overload.
     */
    private static LicBlockActivity open(String mode) throws Exception {
        return open(new Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), LicBlockActivity.class)
                .putExtra("red_status", mode));
    }

    private static LicBlockActivity open(Intent i) throws Exception {
        LicBlockActivity a = Robolectric.buildActivity(LicBlockActivity.class, i).setup().get();
        RecyclerView plans = a.findViewById(R.id.license_recycle);
        Button buy = a.findViewById(R.id.buybtn);
        // couponslist is part of the wait so that the codes the tests type have loaded coupons to
        // match against.
        assertTrue(Phone.waitFor(() -> plans.getAdapter() != null && plans.getChildCount() > 0
                && buy.getText().toString().startsWith("PAY") && !a.couponslist.isEmpty(), 10000));
        return a;
    }

    /** Home with licBlk "yes": the suspended vehicles, the renewal plans, a coupon, pay -> payment. */
    @Test
    public void renewalBlockGoesToPayment() throws Exception {
        Phone.signIn();
        // The signed-in account must already carry licBlk "yes"; this is what makes Home route to
        // this screen.
        assertEquals("yes", SettingsHelpers.idValue().getString("licBlk", ""));
        android.app.Activity home = Robolectric.buildActivity(io.carx.CarX.Home.class).setup().get();
        Intent block = null;
        // Drains every intent Home started and keeps the last one aimed at LicBlockActivity. If
        // there is none, block stays null and the getStringExtra below throws, failing the test.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LicBlockActivity.class.getName())) block = i;
        }
        assertEquals("renewals", block.getStringExtra("red_status"));
        LicBlockActivity a = open(block);
        SettingsHelpers.shot(a, "LicBlock");
        // Opening in renewals mode shows the expiry warning. Clicking its understand button must
        // store attention "no".
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Your license has expired.", ((TextView) warning.findViewById(R.id.heading1)).getText().toString());
        warning.findViewById(R.id.understand).performClick();
        assertEquals("no", SettingsHelpers.idValue().getString("attention", ""));
        Spinner vehicles = a.findViewById(R.id.spin);
        assertEquals(4, vehicles.getAdapter().getCount());
        RecyclerView plans = a.findViewById(R.id.license_recycle);
        assertEquals(6, plans.getAdapter().getItemCount());
        Button buy = a.findViewById(R.id.buybtn);
        // The first plan's price is 149. With RENEW10, a percentage coupon, 10% of 149 is 14.9,
        // and the expected 135 shows the discount taken as 14 whole rupees.
        assertEquals("PAY \u20B9149", buy.getText().toString());

        ((EditText) a.findViewById(R.id.promotext)).setText("RENEW10");
        assertEquals("PAY \u20B9135", buy.getText().toString());
        buy.performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Payment_gateway.class.getName(), pay.getComponent().getClassName());
        assertEquals("yes", pay.getStringExtra("lic_block"));
        JsonObject cart = JsonParser.parseString(pay.getStringExtra("data")).getAsJsonObject();
        assertEquals(135, cart.get("amount").getAsInt());
        assertEquals("prd-ren-1", cart.getAsJsonObject("product").get("_id").getAsString());
        assertEquals("RENEW10", cart.getAsJsonObject("coupon").get("code").getAsString());
        assertEquals(101, cart.getAsJsonObject("vehicle").get("carId").getAsInt());

        // Payment: an order is created for the amount, and nothing is paid.
        FleetServer s = FleetServer.start();
        // The "orders" array may not exist yet, so it counts as 0. Both counts are taken before
        // Payment_gateway starts, so the new order is found at index orders.
        int orders = s.data.has("orders") ? s.data.getAsJsonArray("orders").size() : 0;
        int purchases = s.data.getAsJsonArray("purchases").size();
        Robolectric.buildActivity(Payment_gateway.class, pay).setup();
        assertTrue(Phone.waitFor(() -> s.data.has("orders") && s.data.getAsJsonArray("orders").size() > orders, 10000));
        JsonObject order = s.data.getAsJsonArray("orders").get(orders).getAsJsonObject();
        // The cart amount is in rupees, but the order price is in hundredths: 135 × 100 = "13500".
        assertEquals("13500", order.get("price").getAsString());
        assertEquals("101", order.get("carId").getAsString());
        // After a one-second pause, purchases must be unchanged and licBlk still "yes". Creating
        // an order by itself records no purchase and does not lift the block.
        Phone.waitFor(() -> false, 1000);
        assertEquals(purchases, s.data.getAsJsonArray("purchases").size());
        assertEquals("yes", SettingsHelpers.idValue().getString("licBlk", ""));
    }

    /**
     * The coupon price: a percentage of the plan, a flat amount kept across plans, and a code that
     * no longer matches gives back the plan's own price (not the price plus the old discount).
     */
    @Test
    public void couponPrice() throws Exception {
        Phone.signIn();
        // The first plan costs 149 and the second 449, as the steps below show.
        LicBlockActivity a = open("renewals");
        Button buy = a.findViewById(R.id.buybtn);
        EditText code = a.findViewById(R.id.promotext);
        code.setText("RENEW10");
        assertEquals("PAY \u20B9135", buy.getText().toString());
        // "RENEW1" matches no coupon, so the price must return to the plan's 149 rather than 135
        // plus the old discount.
        code.setText("RENEW1");
        assertEquals("PAY \u20B9149", buy.getText().toString());
        // WELCOME50 is a flat 50 off: 149 becomes 99, and after the second plan is picked 449
        // becomes 399.
        code.setText("WELCOME50");
        assertEquals("PAY \u20B999", buy.getText().toString());
        RecyclerView plans = a.findViewById(R.id.license_recycle);
        // getChildAt(1) is the second visible row; clicking its plan view selects the 449 plan.
        plans.getChildAt(1).findViewById(R.id.plan).performClick();
        assertEquals("PAY \u20B9399", buy.getText().toString());
        code.setText("");
        assertEquals("PAY \u20B9449", buy.getText().toString());
    }

    /**
     * An advance renewal: the one vehicle whose licence is still running but ends within 30 days
     * ("warning") gets the single layout, a "Renewal" title and no expiry warning.
     */
    @Test
    public void advanceRenewalOfTheVehicleAboutToExpire() throws Exception {
        Phone.signIn();
        JsonArray vehicles = JsonParser.parseString(SettingsHelpers.idValue().getString("myvehicles", "")).getAsJsonArray();
        // Only index 1 gets status "warning" and an expiry 10 days away. All others are "active"
        // with 200 days left, so that second vehicle, carId 102, is the single one chosen.
        for (int i = 0; i < vehicles.size(); i++) {
            JsonObject v = vehicles.get(i).getAsJsonObject();
            v.addProperty("status", i == 1 ? "warning" : "active");
            v.addProperty("licExp", String.valueOf(SettingsHelpers.now() + (i == 1 ? 10 : 200) * SettingsHelpers.DAY));
        }
        // commit writes synchronously, so the activity opened next reads the edited list.
        SettingsHelpers.idValue().edit().putString("myvehicles", vehicles.toString()).commit();
        LicBlockActivity a = open("renewals");
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.single_lic).getVisibility());
        assertEquals("Renewal License For MH12CD5678", ((TextView) a.findViewById(R.id.topbartext)).getText().toString());
        // No dialog shown may contain an understand button, which means no expiry warning appeared
        // in advance-renewal mode.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals(null, d.findViewById(R.id.understand));
        }
        a.findViewById(R.id.buybtn).performClick();
        JsonObject cart = JsonParser.parseString(shadowOf(a).getNextStartedActivity().getStringExtra("data")).getAsJsonObject();
        assertEquals(102, cart.getAsJsonObject("vehicle").get("carId").getAsInt());
    }

    /**
     * As Home starts it with amcBlk "yes": the vehicle whose AMC expired on a running licence, the AMC plans,
     * the AMC warning, pay with that vehicle.
     */
    @Test
    public void amcBlockSellsAmcPlans() throws Exception {
        Phone.signIn();
        JsonArray vehicles = JsonParser.parseString(SettingsHelpers.idValue().getString("myvehicles", "")).getAsJsonArray();
        // Every licence runs for 200 more days, and only index 2 has an AMC that expired 3 days
        // ago. attention "yes" is stored so that the AMC warning is shown.
        for (int i = 0; i < vehicles.size(); i++) {
            JsonObject v = vehicles.get(i).getAsJsonObject();
            v.addProperty("status", "active");
            v.addProperty("licExp", String.valueOf(SettingsHelpers.now() + 200 * SettingsHelpers.DAY));
            v.addProperty("amc_status", i == 2 ? "expired" : "active");
            v.addProperty("amc_exp", String.valueOf(SettingsHelpers.now() + (i == 2 ? -3 : 100) * SettingsHelpers.DAY));
        }
        SettingsHelpers.idValue().edit().putString("myvehicles", vehicles.toString()).putString("attention", "yes").commit();
        LicBlockActivity a = open("amc");
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Your AMC has expired.", ((TextView) warning.findViewById(R.id.heading1)).getText().toString());
        assertEquals("Purchase AMC For MH14EF9012", ((TextView) a.findViewById(R.id.topbartext)).getText().toString());
        RecyclerView plans = a.findViewById(R.id.license_recycle);
        // AMC mode lists two plans, and the first is priced 399.
        assertEquals(2, plans.getAdapter().getItemCount());
        Button buy = a.findViewById(R.id.buybtn);
        assertEquals("PAY \u20B9399", buy.getText().toString());
        buy.performClick();
        JsonObject cart = JsonParser.parseString(shadowOf(a).getNextStartedActivity().getStringExtra("data")).getAsJsonObject();
        assertEquals("amc", cart.getAsJsonObject("product").get("type").getAsString());
        assertEquals(103, cart.getAsJsonObject("vehicle").get("carId").getAsInt());
    }

    /**
     * The deep link .../licence/subscription (the only way into subscription mode): the version
     * check is stored, the vehicles with a cancelled subscription are offered with the renewal
     * plans.
     */
    @Test
    public void deepLinkOpensSubscriptionMode() throws Exception {
        Phone.signIn();
        // The activity receives a VIEW intent carrying a Uri and no red_status extra; the path
        // alone selects subscription mode.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://carx.example/licence/subscription"));
        link.setPackage(androidx.test.core.app.ApplicationProvider.getApplicationContext().getPackageName());
        LicBlockActivity a = open(link);
        assertEquals("LICENSE", ((TextView) a.findViewById(R.id.toolbartext)).getText().toString());
        assertEquals(4, ((Spinner) a.findViewById(R.id.spin)).getAdapter().getCount());
        assertEquals("Purchase License For MH12AB1234", ((TextView) a.findViewById(R.id.topbartext)).getText().toString());
        // minUpVersion is written by the version check after the screen loads, so it is polled
        // rather than read at once.
        assertTrue(Phone.waitFor(() -> SettingsHelpers.idValue().contains("minUpVersion"), 5000));
        a.findViewById(R.id.buybtn).performClick();
        JsonObject cart = JsonParser.parseString(shadowOf(a).getNextStartedActivity().getStringExtra("data")).getAsJsonObject();
        assertEquals("renewals", cart.getAsJsonObject("product").get("type").getAsString());
        assertEquals(101, cart.getAsJsonObject("vehicle").get("carId").getAsInt());
    }
}
