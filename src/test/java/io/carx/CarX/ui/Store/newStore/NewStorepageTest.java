/*
 * Drives the store screen end to end in Robolectric against the local FleetServer: signing in,
 * opening the store from home or directly with extras, and following the Intents each screen
 * starts. Each started screen is read back with shadowOf(...).getNextStartedActivity() and
 * launched again from that Intent, so a step only sees what the previous click opened. Assertions
 * read the visible texts through StoreHelpers and decode the JSON each screen hands on under the
 * "data" extra with Gson. Sign-in comes first because it starts the server and saves the session
 * that the store's requests use.
 */
package io.carx.CarX.ui.Store.newStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.Store.model_cart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewStorepageTest {

    /** The store (from the dashboard's store card): its tabs come from newstorelist2, the coupon slider from getcoupons2; buying the
     *  first licence opens the cart for the first vehicle with the last shown coupon applied, and
     *  proceeding hands the cart to the payment screen. */
    @Test
    public void licenceFromStoreTabsGoesThroughCartToPayment() throws Exception {
        // signIn returns the Intent of the screen shown after sign-in, and starting it gives the
        // home activity that holds the store card.
        android.app.Activity home = StoreHelpers.start(StoreHelpers.signIn());
        assertTrue(Phone.waitFor(() -> home.findViewById(R.id.store_card) != null, 10000));
        home.findViewById(R.id.store_card).performClick();
        // The click only queues an Intent, so the store exists only once it is started from that
        // Intent.
        NewStorepage store = (NewStorepage) StoreHelpers.start(shadowOf(home).getNextStartedActivity());
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        // Both loads arrive separately. A buy button inside the tab pages means newstorelist2 has
        // answered, and WELCOME50 in the slider means getcoupons2 has answered. Asserting before
        // both are in would race them.
        assertTrue(Phone.waitFor(() -> StoreHelpers.find(store.findViewById(R.id.view_pager), R.id.btnbuynow) != null
                && StoreHelpers.texts(store.findViewById(R.id.pager)).contains("WELCOME50"), 10000));
        assertEquals(3, tabs.getTabCount());
        assertTrue(StoreHelpers.texts(store.findViewById(R.id.view_pager)).contains("Licence Renewal - 1 Month"));
        // STAFF25 must stay out of the slider even after the coupon list has loaded, so this
        // checks what is filtered out and not only what loads.
        assertFalse(StoreHelpers.texts(store.findViewById(R.id.pager)).contains("STAFF25"));
        Phone.screenshot(store, "store");

        // find returns the first visible buy button in tree order, which is the first licence of
        // the first tab.
        StoreHelpers.find(store.findViewById(R.id.view_pager), R.id.btnbuynow).performClick();
        Intent toCart = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreCart.class.getName(), toCart.getComponent().getClassName());
        StoreCart cart = (StoreCart) StoreHelpers.start(toCart);
        TextView total = cart.findViewById(R.id.totalamount);
        // coupon_success becomes shown once the cart has applied a coupon by itself, and the total
        // is only final after that.
        assertTrue(Phone.waitFor(() -> cart.findViewById(R.id.coupon_success).isShown(), 10000));
        // 149 less RENEW10's 10 percent (14)
        assertEquals("135", total.getText().toString());
        // No passedCarId was sent, so the cart uses the first vehicle, MH12AB1234 (carId 101,
        // checked below).
        assertEquals("MH12AB1234", ((TextView) cart.findViewById(R.id.vehicle_name)).getText().toString());
        Phone.screenshot(cart, "cart");

        cart.findViewById(R.id.btnproceed).performClick();
        Intent toPay = shadowOf(cart).getNextStartedActivity();
        assertEquals(Payment_gateway.class.getName(), toPay.getComponent().getClassName());
        // The cart reaches Payment_gateway as Gson JSON in the "data" extra, so amount, vehicle
        // and coupon are checked after decoding it back into model_cart.
        model_cart sent = new Gson().fromJson(toPay.getStringExtra("data"), model_cart.class);
        assertEquals(135, sent.getAmount());
        assertEquals(101, sent.getVehicle().getCarId());
        assertEquals("RENEW10", sent.getCoupon().getCode());
    }

    /** The AMC warning opens the store on its yearly AMC plan for the vehicle: one cart, and the
     *  store opened afterwards without a request shows its plain three tabs. */
    @Test
    public void amcRequestOpensOneCartAndIsNotKeptForTheNextStore() throws Exception {
        StoreHelpers.signIn();
        Intent amc = new Intent(ApplicationProvider.getApplicationContext(), NewStorepage.class);
        // "isautoclick" set to "amc", together with passedCarId, makes the store open a cart by
        // itself once its tabs are built, with no click.
        amc.putExtra("isautoclick", "amc");
        amc.putExtra("passedCarId", 102);
        NewStorepage store = Robolectric.buildActivity(NewStorepage.class, amc).setup().get();
        TabLayout tabs = store.findViewById(R.id.tab_layout);
        assertTrue(Phone.waitFor(() -> tabs.getTabCount() > 0, 10000));
        // A condition that is never true makes waitFor run its full second, which leaves time for
        // a duplicate cart start to appear before the count.
        Phone.waitFor(() -> false, 1000);
        java.util.List<Intent> carts = new java.util.ArrayList<>();
        // Drains every queued start, so a second cart Intent from the same request would make the
        // size 2 rather than hide behind the first.
        for (Intent i; (i = shadowOf(store).getNextStartedActivity()) != null; ) carts.add(i);
        assertEquals(1, carts.size());
        storepage_output_model plan = new Gson().fromJson(carts.get(0).getStringExtra("data"), storepage_output_model.class);
        assertEquals("amc", plan.getType());
        assertEquals(12, plan.getValidity());
        // The vehicle id reaches the cart unchanged.
        assertEquals(102, carts.get(0).getIntExtra("passedCarId", 0));

        // A fresh store with no extras. If the earlier request had been kept, this store would
        // open a cart as well.
        NewStorepage plain = Robolectric.buildActivity(NewStorepage.class,
                new Intent(ApplicationProvider.getApplicationContext(), NewStorepage.class)).setup().get();
        TabLayout plainTabs = plain.findViewById(R.id.tab_layout);
        assertTrue(Phone.waitFor(() -> plainTabs.getTabCount() > 0, 10000));
        assertEquals(3, plainTabs.getTabCount());
        // Another fixed wait, so that a late automatic start would still be caught by assertNull.
        Phone.waitFor(() -> false, 500);
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    /** A session the server no longer knows: the store builds no tabs and says so. */
    @Test
    public void unknownSessionShowsFailureInsteadOfTabs() throws Exception {
        StoreHelpers.signIn();
        // Overwrites the token that signIn saved with one the server rejects; commit writes it
        // before the store is built.
        ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE)
                .edit().putString("AuthToken", "tok-gone").commit();
        NewStorepage store = Robolectric.buildActivity(NewStorepage.class,
                new Intent(ApplicationProvider.getApplicationContext(), NewStorepage.class)).setup().get();
        assertTrue(Phone.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Something went wrong. Please try again"), 10000));
        // The failed answer leaves the tab bar empty, with no partial set of tabs.
        assertEquals(0, ((TabLayout) store.findViewById(R.id.tab_layout)).getTabCount());
    }
}
