package io.carx.CarX.Razorpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import io.carx.CarX.R;
import io.carx.CarX.ui.AddVehicle.AddVehicleWithQrStable;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import io.carx.CarX.vehicledetails_output_model;
import standin.server.FleetServer;
import io.carx.CarX.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Payment_gateway2Test {

    /** A yearly licence picked while adding a vehicle (the cart LicenseAdapter hands over) opens
     *  the charge-at-will checkout with the vehicle's carId; the page fails and the add-vehicle
     *  screen resumes the plan choice for that vehicle; nothing is paid, no SIM activated. */
    @Test
    public void licenceWhileAddingVehicleStaysUnpaidAndResumesForTheVehicle() throws Exception {
        StoreHelpers.signIn();
        // 12 months at 1499 makes a subscription plan, which this screen sends down the
        // charge-at-will path checked below.
        Payment_gateway2 pay = Robolectric.buildActivity(Payment_gateway2.class, licenceCart(12, 1499)).setup().get();
        WebView web = pay.findViewById(R.id.webView);
        // Waits up to 10 s for the checkout page to show. It shows only after the order call has
        // returned.
        assertTrue(Phone.waitFor(web::isShown, 10000));
        JsonObject order = Payment_gatewayTest.lastOrder();
        assertEquals("createChargeAtWill", order.get("path").getAsString());
        // carId and mobile come from the first stored vehicle that licenceCart attached. paynow is
        // the cart amount times 100: 1499 × 100 = 149900.
        assertEquals("101", order.get("carId").getAsString());
        assertEquals("MH12AB1234", order.get("mobile").getAsString());
        assertEquals("149900", order.get("paynow").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // Counted before the failure, so the check at the end shows that the failure page added no
        // activation.
        int activations = sims().size();

        // Handing the failure URL straight to the page's client acts as the page navigating there.
        // True means the app handled the URL instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                Payment_gatewayTest.request("https://vendor.example/website/paymentfailed.html")));
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(AddVehicleWithQrStable.class.getName(), back.getComponent().getClassName());
        assertEquals("failure", back.getStringExtra("paystatus"));
        assertEquals("101", back.getStringExtra("carId"));
        assertEquals(activations, sims().size());
        // The order keeps its created status because the failure path never marks it paid.
        assertEquals("created", Payment_gatewayTest.lastOrder().get("status").getAsString());
    }

    /** Success comes only from the test: the charge-at-will page's success URL activates the
     *  vehicle's SIM; the two-year licence goes through createOrder3 and, once the test reports the
     *  payment, newpurchase4 records the licence months for the vehicle. */
    @Test
    public void successReportedByTestActivatesSimAndRecordsLicence() throws Exception {
        StoreHelpers.signIn();
        Payment_gateway2 web = Robolectric.buildActivity(Payment_gateway2.class, licenceCart(12, 1499)).setup().get();
        WebView view = web.findViewById(R.id.webView);
        assertTrue(Phone.waitFor(view::isShown, 10000));
        int activations = sims().size();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                Payment_gatewayTest.request("https://vendor.example/website/paymentsuccess2.html"));
        assertEquals("success", shadowOf(web).getNextStartedActivity().getStringExtra("paystatus"));
        // The activation is made asynchronously after the success URL. The test waits for the
        // count to grow by one, then reads the new entry at the old size's index.
        assertTrue(Phone.waitFor(() -> sims().size() == activations + 1, 10000));
        assertEquals(101, sims().get(activations).getAsJsonObject().get("carId").getAsInt());

        // Counted before the second screen is built, so the wait below knows when the new order
        // exists and lastOrder returns it.
        int orders = FleetServer.start().data.getAsJsonArray("orders").size();
        // 24 months makes a one-time plan, which takes the createOrder3 path instead of
        // charge-at-will.
        Payment_gateway2 sdk = Robolectric.buildActivity(Payment_gateway2.class, licenceCart(24, 2799)).setup().get();
        assertTrue(Phone.waitFor(() -> FleetServer.start().data.getAsJsonArray("orders").size() > orders, 10000));
        JsonObject order = Payment_gatewayTest.lastOrder();
        assertEquals("createOrder3", order.get("path").getAsString());
        // The condition is never true, so this is a plain one-second wait that lets pending calls
        // finish before purchases are counted.
        Phone.waitFor(() -> false, 1000);
        int purchases = FleetServer.start().data.getAsJsonArray("purchases").size();
        // Checkout is asked for; its screen is not part of this app and nothing comes back.
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(sdk).getNextStartedActivity().getComponent().getClassName());
        assertEquals(purchases, FleetServer.start().data.getAsJsonArray("purchases").size());

        // Reports the payment against the new order's id, as the SDK would on success.
        sdk.onPaymentSuccess("pay_T2", Payment_gatewayTest.paymentData(order.get("id").getAsString(), "pay_T2", "sig_T2"));
        assertTrue(Phone.waitFor(() -> FleetServer.start().data.getAsJsonArray("purchases").size() == purchases + 1, 10000));
        JsonObject p = FleetServer.start().data.getAsJsonArray("purchases").get(purchases).getAsJsonObject();
        assertEquals("24", p.get("valid_months").getAsString());
        // license_validity is the months times 2629743, here 24 × 2629743 = 63113832. A one-month
        // premium purchase in Payment_gatewayTest shows the same factor.
        assertEquals(String.valueOf(24 * 2629743), p.get("license_validity").getAsString());
        assertEquals(101, p.getAsJsonArray("carId").get(0).getAsInt());
        // A one-element array, because the lambda may only capture an effectively final variable
        // yet has to hand out the started Intent.
        Intent[] next = new Intent[1];
        assertTrue(Phone.waitFor(() -> (next[0] = shadowOf(sdk).getNextStartedActivity()) != null, 10000));
        assertEquals("success", next[0].getStringExtra("paystatus"));
    }

    /** The intent LicenseAdapter builds: a store licence plan and the vehicle being added. */
    static Intent licenceCart(int months, int price) {
        // Needs a prior sign-in, since the vehicles come from the stored myvehicles preference.
        // The first vehicle is taken, so an empty list throws.
        ArrayList<vehicledetails_output_model> vehicles = new Gson().fromJson(StoreHelpers.prefs("myvehicles"),
                new TypeToken<ArrayList<vehicledetails_output_model>>() {}.getType());
        storepage_output_model plan = new storepage_output_model();
        plan.setId("prd-ren-" + months);
        plan.setName("Licence Renewal - " + months + " Months");
        plan.setType("renewals");
        plan.setValidity(months);
        // The list price is 500 above the offer price, and the cart amount below equals the offer
        // price.
        plan.setPrice(price + 500);
        plan.setOffPrice(price);
        plan.setOffer(1);
        plan.setPriceAfter(price);
        plan.setIstrackx("");
        // Up to 12 months is a subscription and longer is one-time. With 12 and 24 this picks the
        // two checkout paths the tests cover.
        plan.setPaymentType(months <= 12 ? "subscription" : "onetime");
        plan.setImagesrc("https://cdn.example/store/renewal-" + months + ".png");
        model_cart cart = new model_cart();
        cart.setProduct(plan);
        cart.setAmount(price);
        cart.setRemaining_balance("0");
        cart.setVehicle(vehicles.get(0));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Payment_gateway2.class);
        intent.putExtra("data", new Gson().toJson(cart));
        intent.putExtra("acctype", "GPS");
        return intent;
    }

    /**
     * Returns the server's live array, so sizes read later include activations made since.
     */
    private static JsonArray sims() {
        return FleetServer.start().data.getAsJsonArray("simActivations");
    }
}
