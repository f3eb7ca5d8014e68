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

import java.util.ArrayList;

import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
public class StoreCartTest {

    /** Flat and percent coupons on a device cart with its flat shipping of 50: the percent is of
     *  offer price plus shipping whatever coupon was applied before; an unknown code clears it. */
    @Test
    public void couponsFlatPercentAndShipping() throws Exception {
        AreaF.signIn();
        StoreCart cart = open(product("prd-dev-4g", "4G GPS Tracker", "devices", 12, 3499, 2799), 0);
        assertTrue(AreaF.waitFor(() -> text(cart, R.id.promo_inf).trim().equals("RENEW10"), 10000));
        assertEquals("50", text(cart, R.id.shipping));
        assertEquals("2565", text(cart, R.id.totalamount));   // 2849 less 10 percent (284)

        promo(cart, "WELCOME50");
        assertEquals("2799", text(cart, R.id.totalamount));   // 2849 less a flat 50
        assertEquals("-50", text(cart, R.id.promodiscount));
        promo(cart, "RENEW10");
        assertEquals("2565", text(cart, R.id.totalamount));
        assertEquals("PAY 2565₹", ((TextView) cart.findViewById(R.id.btnproceed)).getText().toString());
        promo(cart, "NOSUCHCODE");
        assertEquals("2849", text(cart, R.id.totalamount));
        assertTrue(cart.findViewById(R.id.couponmessage).isShown());
        assertFalse(cart.findViewById(R.id.promo_inf_lay).isShown());

        StoreCart licence = open(product("prd-ren-12", "Licence Renewal - 12 Months", "renewals", 12, 1999, 1499), 0);
        assertTrue(AreaF.waitFor(() -> text(licence, R.id.promo_inf).trim().equals("RENEW10"), 10000));
        assertFalse(licence.findViewById(R.id.shipping_lay).isShown());
        assertEquals("1350", text(licence, R.id.totalamount));  // 1499 less 149
    }

    /** A renewal extends a licence still running (or lapsed for at most a day) from its old expiry,
     *  and starts a lapsed one from now. */
    @Test
    public void newLicenceExpiryFromOldExpiryOrFromNow() throws Exception {
        AreaF.signIn();
        long now = System.currentTimeMillis() / 1000;
        long running = now + 10 * 86400, justLapsed = now - 3600;
        Context c = ApplicationProvider.getApplicationContext();
        JsonArray vehicles = JsonParser.parseString(AreaF.prefs("myvehicles")).getAsJsonArray();
        for (JsonElement v : vehicles) {
            int carId = v.getAsJsonObject().get("carId").getAsInt();
            if (carId == 102) v.getAsJsonObject().addProperty("licExp", String.valueOf(running));
            if (carId == 103) v.getAsJsonObject().addProperty("licExp", String.valueOf(justLapsed));
        }
        c.getSharedPreferences("IDvalue", Context.MODE_PRIVATE).edit().putString("myvehicles", vehicles.toString()).commit();
        storepage_output_model year = product("prd-ren-12", "Licence Renewal - 12 Months", "renewals", 12, 1999, 1499);
        long twelveMonths = 12 * 2629743L;

        assertEquals(String.valueOf(running + twelveMonths), text(open(year, 102), R.id.vehicle_newexpire));
        assertEquals(String.valueOf(justLapsed + twelveMonths), text(open(year, 103), R.id.vehicle_newexpire));
        StoreCart lapsed = open(year, 101);
        assertEquals("MH12AB1234", text(lapsed, R.id.vehicle_name));
        long fromNow = Long.parseLong(text(lapsed, R.id.vehicle_newexpire)) - twelveMonths;
        assertTrue(Math.abs(fromNow - now) < 60);
    }

    private static StoreCart open(storepage_output_model item, int carId) {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), StoreCart.class);
        i.putExtra("data", new Gson().toJson(item));
        if (carId != 0) i.putExtra("passedCarId", carId);
        return Robolectric.buildActivity(StoreCart.class, i).setup().get();
    }

    /** A product as the store parses it from newstorelist2. */
    static storepage_output_model product(String id, String name, String type, int validity, int price, int offPrice) {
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

    private static void promo(StoreCart cart, String code) {
        ((EditText) cart.findViewById(R.id.promotext)).setText(code);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
