/*
 * Tests the cart screen directly: each test builds StoreCart with a product serialised into the
 * "data" extra, as the store would send it, and reads the cart's fields back. open and product
 * build that input, and promo types a code into the coupon field. pick and pickRow work the lists
 * inside the cart's latest dialog. Totals are compared as strings, so the worked numbers follow
 * the cart's own rounding of the percent discount down to whole units. Every test signs in first,
 * so the vehicles, addresses and coupons the cart loads come from the server and the saved
 * preferences.
 */
package io.carx.CarX.ui.Store.newStore;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import io.carx.CarX.R;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreCartTest {

    /** Flat and percent coupons on a device cart with its flat shipping of 50: the percent is of
     *  offer price plus shipping whatever coupon was applied before; an unknown code clears it. */
    @Test
    public void couponsFlatPercentAndShipping() throws Exception {
        StoreHelpers.signIn();
        StoreCart cart = open(product("prd-dev-4g", "4G GPS Tracker", "devices", 12, 3499, 2799), 0);
        // The cart applies RENEW10 by itself once the coupons load. Waiting on promo_inf keeps the
        // later totals from racing that load.
        assertTrue(Phone.waitFor(() -> text(cart, R.id.promo_inf).trim().equals("RENEW10"), 10000));
        assertEquals("50", text(cart, R.id.shipping));
        assertEquals("2565", text(cart, R.id.totalamount));   // 2849 less 10 percent (284)

        // The total is checked right after setText, so the cart recomputes from edits to the field
        // with no apply click.
        promo(cart, "WELCOME50");
        assertEquals("2799", text(cart, R.id.totalamount));   // 2849 less a flat 50
        assertEquals("-50", text(cart, R.id.promodiscount));
        // Ten percent of the reduced 2799 would give 2520. Getting 2565 again shows the base is
        // back to 2849.
        promo(cart, "RENEW10");
        assertEquals("2565", text(cart, R.id.totalamount));
        assertEquals("PAY 2565₹", ((TextView) cart.findViewById(R.id.btnproceed)).getText().toString());
        // An unknown code shows couponmessage, returns the total to 2849 and hides the promo info
        // row.
        promo(cart, "NOSUCHCODE");
        assertEquals("2849", text(cart, R.id.totalamount));
        assertTrue(cart.findViewById(R.id.couponmessage).isShown());
        assertFalse(cart.findViewById(R.id.promo_inf_lay).isShown());
        assertEquals("", text(cart, R.id.promo_inf).trim());   // the cart no longer carries the cleared code

        StoreCart licence = open(product("prd-ren-12", "Licence Renewal - 12 Months", "renewals", 12, 1999, 1499), 0);
        assertTrue(Phone.waitFor(() -> text(licence, R.id.promo_inf).trim().equals("RENEW10"), 10000));
        // A renewals product has no shipping row, so its total is the offer price less the coupon
        // alone.
        assertFalse(licence.findViewById(R.id.shipping_lay).isShown());
        assertEquals("1350", text(licence, R.id.totalamount));  // 1499 less 149
    }

    /** A renewal extends a licence still running (or lapsed for at most a day) from its old expiry,
     *  and starts a lapsed one from now. */
    @Test
    public void newLicenceExpiryFromOldExpiryOrFromNow() throws Exception {
        StoreHelpers.signIn();
        // Expiries are Unix seconds, the same unit as the licExp strings saved in preferences.
        long now = System.currentTimeMillis() / 1000;
        long running = now + 10 * 86400, justLapsed = now - 3600;
        Context c = ApplicationProvider.getApplicationContext();
        JsonArray vehicles = JsonParser.parseString(StoreHelpers.prefs("myvehicles")).getAsJsonArray();
        // Rewrites the saved vehicle list in place. Vehicle 102 gets an expiry ten days ahead and
        // 103 one an hour past. Vehicle 101 keeps what signIn saved.
        for (JsonElement v : vehicles) {
            int carId = v.getAsJsonObject().get("carId").getAsInt();
            if (carId == 102) v.getAsJsonObject().addProperty("licExp", String.valueOf(running));
            if (carId == 103) v.getAsJsonObject().addProperty("licExp", String.valueOf(justLapsed));
        }
        c.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit().putString("myvehicles", vehicles.toString()).commit();
        storepage_output_model year = product("prd-ren-12", "Licence Renewal - 12 Months", "renewals", 12, 1999, 1499);
        // The expected extension is the product's validity of 12 times 2629743 seconds, and the
        // cart's new expiry must add exactly this.
        long twelveMonths = 12 * 2629743L;

        assertEquals(String.valueOf(running + twelveMonths), text(open(year, 102), R.id.vehicle_newexpire));
        assertEquals(String.valueOf(justLapsed + twelveMonths), text(open(year, 103), R.id.vehicle_newexpire));
        StoreCart lapsed = open(year, 101);
        assertEquals("MH12AB1234", text(lapsed, R.id.vehicle_name));
        // Subtracting the extension from 101's new expiry must land within 60 seconds of now,
        // which shows its renewal counts from the present.
        long fromNow = Long.parseLong(text(lapsed, R.id.vehicle_newexpire)) - twelveMonths;
        assertTrue(Math.abs(fromNow - now) < 60);
    }

    /**
     * A carId of 0 sends no passedCarId, which leaves the cart to choose its default vehicle.
     */
    private static StoreCart open(storepage_output_model item, int carId) {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), StoreCart.class);
        i.putExtra("data", new Gson().toJson(item));
        if (carId != 0) i.putExtra("passedCarId", carId);
        return Robolectric.buildActivity(StoreCart.class, i).setup().get();
    }

    /** A product as the store parses it from newstorelist2. */
    static storepage_output_model product(String id, String name, String type, int validity, int price, int offPrice) {
        // Fills every field of a product as the store parses it, so the Gson JSON matches what the
        // store would hand over.
        storepage_output_model p = new storepage_output_model();
        p.setId(id);
        p.setName(name);
        p.setType(type);
        p.setValidity(validity);
        p.setPrice(price);
        p.setOffPrice(offPrice);
        p.setOffer(1);
        p.setPaymentType("onetime");
        p.setImagesrc("https://cdn.example/store/" + id + ".png");
        p.setImages(new ArrayList<>());
        return p;
    }

    /**
     * Only edits the text; the cart's own reaction to the edit applies or clears the coupon.
     */
    private static void promo(StoreCart cart, String code) {
        ((EditText) cart.findViewById(R.id.promotext)).setText(code);
    }

    private static String text(android.app.Activity a, int id) {
        // The cast means the id must name a TextView or a subclass of it.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The cart's dialogs: another vehicle for the licence, a coupon from the list, another
     *  address for a device; each lands in the cart and in what goes on to payment. */
    @Test
    public void dialogsPickVehicleCouponAndAddress() throws Exception {
        StoreHelpers.signIn();
        StoreCart licence = open(product("prd-ren-12", "Licence Renewal - 12 Months", "renewals", 12, 1999, 1499), 0);
        assertTrue(Phone.waitFor(() -> text(licence, R.id.promo_inf).trim().equals("RENEW10"), 10000));
        licence.findViewById(R.id.change_vehicle).performClick();
        // Picking the row for MH14EF9012 switches the vehicle, and vehicle_mobile then shows its
        // carId, 103.
        pick(R.id.vehicle_recycle, "MH14EF9012");
        assertEquals("MH14EF9012", text(licence, R.id.vehicle_name));
        assertEquals("103", text(licence, R.id.vehicle_mobile));
        licence.findViewById(R.id.searchpromo).performClick();
        pick(R.id.coupons_recycle, "WELCOME50");
        // 1499 less WELCOME50's flat 50.
        assertEquals("1449", text(licence, R.id.totalamount));
        licence.findViewById(R.id.btnproceed).performClick();
        io.carx.CarX.ui.Store.model_cart sent = new Gson().fromJson(
                shadowOf(licence).getNextStartedActivity().getStringExtra("data"), io.carx.CarX.ui.Store.model_cart.class);
        assertEquals(103, sent.getVehicle().getCarId());
        assertEquals("WELCOME50", sent.getCoupon().getCode());
        assertEquals(1449, sent.getAmount());

        StoreCart device = open(product("prd-dev-bike", "Bike GPS Tracker", "devices", 12, 2499, 1999), 0);
        // The device cart loads addresses asynchronously; a non-empty address_id shows that the
        // default address has arrived.
        assertTrue(Phone.waitFor(() -> !text(device, R.id.address_id).isEmpty(), 10000));
        String home = text(device, R.id.address_id);
        device.findViewById(R.id.change_address).performClick();
        // Takes any row that does not show the current address text, so the chosen address must
        // differ from the one in use.
        View row = pickRow(R.id.address_recycle, r -> !StoreHelpers.texts(r).contains(text(device, R.id.address)));
        StoreHelpers.find(row, R.id.applybtn).performClick();
        assertNotEquals(home, text(device, R.id.address_id));
        device.findViewById(R.id.btnproceed).performClick();
        io.carx.CarX.ui.Store.model_cart toPay = new Gson().fromJson(
                shadowOf(device).getNextStartedActivity().getStringExtra("data"), io.carx.CarX.ui.Store.model_cart.class);
        assertEquals(text(device, R.id.address_id), toPay.getAddress().getID());
        // A device order carries an address and no vehicle.
        assertNull(toPay.getVehicle());
    }

    /** Clicks the apply button of the row showing the text, in the latest dialog's list. */
    private static void pick(int list, String text) {
        StoreHelpers.find(pickRow(list, r -> StoreHelpers.texts(r).contains(text)), R.id.applybtn).performClick();
    }

    private static View pickRow(int list, java.util.function.Predicate<View> which) {
        // The latest dialog is the one the preceding click opened, so the list is looked up there.
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup rows = d.findViewById(list);
        // The list creates its row views only once it has been measured and laid out. A width of
        // 1080 and a height of up to 4000 give it room to bind its rows before they are searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (which.test(rows.getChildAt(i))) return rows.getChildAt(i);
        }
        // The failure message lists the shown texts, so a missing row can be told apart from an
        // empty list.
        throw new AssertionError("no such row in " + StoreHelpers.texts(rows));
    }
}
