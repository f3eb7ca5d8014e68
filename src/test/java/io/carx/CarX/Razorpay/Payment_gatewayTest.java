package io.carx.CarX.Razorpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.PaymentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.Store.model_cart;
import io.carx.CarX.ui.Store.newStore.StoreHelpers;
import io.carx.CarX.ui.Store.newStore.NewStorepage;
import io.carx.CarX.ui.Store.newStore.StoreCart;
import io.carx.CarX.ui.Store.newStore.storepage_output_model;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Payment_gatewayTest {

    /** A device picked from the store's product details (deep link "All" tab) goes through the
     *  cart (default address, shipping, coupon) to the payment screen, which creates the order and
     *  opens the checkout page; the page ends on the failure page and nothing is paid. */
    @Test
    public void deviceFromProductDetailsCreatesUnpaidOrder() throws Exception {
        StoreHelpers.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://carx.example/store/devices/all"));
        // Setting the class sends the link straight to NewStorepage instead of resolving it among
        // activities.
        link.setClass(ApplicationProvider.getApplicationContext(), NewStorepage.class);
        NewStorepage store = Robolectric.buildActivity(NewStorepage.class, link).setup().get();
        // The device list fills only after the store's load, so the test waits up to 10 s for a
        // row's container before clicking it.
        assertTrue(Phone.waitFor(() -> StoreHelpers.find(store.findViewById(R.id.recyclerview_devices), R.id.container) != null, 10000));
        StoreHelpers.find(store.findViewById(R.id.recyclerview_devices), R.id.container).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(StoreHelpers.texts(details.getWindow().getDecorView()).contains("4G GPS Tracker"));
        details.findViewById(R.id.cards_savebtn).performClick();
        // StoreHelpers.start brings up the Intent the store started, so the cart runs as the real
        // next screen with the store's data.
        StoreCart cart = (StoreCart) StoreHelpers.start(shadowOf(store).getNextStartedActivity());
        // The coupon and the default address both load asynchronously, so the total is read only
        // after both are shown.
        assertTrue(Phone.waitFor(() -> cart.findViewById(R.id.coupon_success).isShown()
                && StoreHelpers.texts(cart.findViewById(R.id.address_lay)).contains("Asha Verma"), 10000));
        // 2799 + 50 shipping, less RENEW10's 10 percent of that (284)
        assertEquals("2565", StoreHelpers.texts(cart.findViewById(R.id.totalamount)).get(0));
        assertEquals("50", StoreHelpers.texts(cart.findViewById(R.id.shipping)).get(0));
        cart.findViewById(R.id.btnproceed).performClick();

        // The payment screen is the one StoreCart started, carrying the cart's data.
        Payment_gateway pay = (Payment_gateway) StoreHelpers.start(shadowOf(cart).getNextStartedActivity());
        WebView web = pay.findViewById(R.id.webView);
        assertTrue(Phone.waitFor(() -> web.isShown(), 10000));
        JsonObject order = lastOrder();
        assertEquals("4G GPS Tracker", order.get("title").getAsString());
        // A device order has no vehicle, so carId is empty. price is the cart total times 100:
        // 2565 × 100 = 256500.
        assertEquals("", order.get("carId").getAsString());
        assertEquals("256500", order.get("price").getAsString());
        assertEquals("RENEW10", order.get("coupon_code").getAsString());
        assertEquals("onetime", order.get("paymentType").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        Phone.screenshot(pay, "payment-checkout");

        // The checkout page ends on its failure page: the screen closes, the order stays unpaid.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("https://shop.example/website/paymentfailed.html")));
        // The client returned true for the failure URL, and the screen finishes instead of
        // starting another.
        assertTrue(pay.isFinishing());
        assertEquals("created", lastOrder().get("status").getAsString());
    }

    /** A premium cart as the premium screen builds it; the order is created and the purchase is
     *  recorded only when the test itself reports the payment through the app's success handler. */
    @Test
    public void purchaseIsRecordedOnlyWhenSuccessIsReported() throws Exception {
        StoreHelpers.signIn();
        // Filled as the premium screen fills it: list price 99, offer price 79, validity of one
        // month.
        storepage_output_model pos = new storepage_output_model();
        pos.setName("CarX Premium Subscription for 1 month.");
        pos.setDesc("CarX permium services subscription for 1 month");
        pos.setPrice(99);
        pos.setType("premium");
        pos.setOffPrice(79);
        pos.setValidity(1);
        pos.setOffer(1);
        pos.setId("prd-prem-1");
        pos.setImagesrc("https://cdn.example/store/premium-1.png");
        pos.setPaymentType("subscription");
        model_cart cart = new model_cart();
        cart.setProduct(pos);
        // An amount of 79 gives the paynow of 7900 checked below, the amount times 100.
        cart.setAmount(79);
        cart.setRemaining_balance("0");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Payment_gateway.class);
        intent.putExtra("data", new Gson().toJson(cart));
        Payment_gateway pay = Robolectric.buildActivity(Payment_gateway.class, intent).setup().get();
        assertTrue(Phone.waitFor(() -> pay.findViewById(R.id.webView).isShown(), 10000));
        JsonObject order = lastOrder();
        assertEquals("00010", order.get("carId").getAsString());
        assertEquals("7900", order.get("paynow").getAsString());
        // Counted before the 500 ms wait, so an unchanged count afterwards shows that creating the
        // order records no purchase.
        int purchases = FleetServer.start().data.getAsJsonArray("purchases").size();
        Phone.settle(500);
        assertEquals(purchases, FleetServer.start().data.getAsJsonArray("purchases").size());
        assertFalse(pay.findViewById(R.id.pay_success).isShown());

        // The test reports success as the payment SDK would.
        pay.buildPostData();
        // Uses the created order's id. Afterwards that order turns purchased and one purchase
        // appears at the old count's index.
        pay.onPaymentSuccess("pay_T1", paymentData(order.get("id").getAsString(), "pay_T1", "sig_T1"));
        assertTrue(Phone.waitFor(() -> pay.findViewById(R.id.pay_success).isShown(), 10000));
        assertFalse(pay.findViewById(R.id.before_pay).isShown());
        assertEquals("purchased", lastOrder().get("status").getAsString());
        JsonElement last = FleetServer.start().data.getAsJsonArray("purchases").get(purchases);
        assertEquals("premium", last.getAsJsonObject().get("product_type").getAsString());
        // Equals one month at the 2629743 factor that licence purchases multiply by their months.
        assertEquals("2629743", last.getAsJsonObject().get("premium_validity").getAsString());
        Phone.screenshot(pay, "payment-success");
        // The account itself is not made premium by the stand-in.
        Phone.settle(1000);
        assertEquals("0", StoreHelpers.prefs("isPremium"));
    }

    /** An account the server does not know gets no order, and no checkout page is opened. */
    @Test
    public void noCheckoutWithoutAnOrder() throws Exception {
        StoreHelpers.signIn();
        Phone.waitFor(() -> false, 1500);   // the start's own account refresh writes the session too
        // Replaces the session with an account the server does not know. This is done after the
        // wait above so the start's refresh does not write over it.
        ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", android.content.Context.MODE_PRIVATE)
                .edit().putString("acckey", "ACC-NOBODY").putString("UserEmail", "nobody@example.com").commit();
        // A missing orders list counts as zero, so the comparison holds even if no order was ever
        // made.
        int orders = FleetServer.start().data.has("orders") ? FleetServer.start().data.getAsJsonArray("orders").size() : 0;
        model_cart cart = new model_cart();
        storepage_output_model pos = new storepage_output_model();
        pos.setName("Premium - 1 Month");
        pos.setType("premium");
        pos.setValidity(1);
        pos.setPaymentType("subscription");
        cart.setProduct(pos);
        cart.setAmount(79);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), Payment_gateway.class);
        intent.putExtra("data", new Gson().toJson(cart));
        Payment_gateway pay = Robolectric.buildActivity(Payment_gateway.class, intent).setup().get();
        // A plain two-second wait, since the condition is never true, giving the refused order
        // call time to come back.
        Phone.waitFor(() -> false, 2000);
        assertFalse(pay.findViewById(R.id.webView).isShown());
        assertEquals(orders, FleetServer.start().data.has("orders") ? FleetServer.start().data.getAsJsonArray("orders").size() : 0);
    }

    /**
     * Needs at least one order in the server's list. It returns the last one, which callers read
     * right after a screen created it.
     */
    public static JsonObject lastOrder() {
        com.google.gson.JsonArray orders = FleetServer.start().data.getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** Razorpay's PaymentData has package-private setters: filled as the SDK fills it. */
    public static PaymentData paymentData(String orderId, String paymentId, String signature) throws Exception {
        PaymentData d = new PaymentData();
        // Each pair names a setter and its value. Reflection opens each package-private setter and
        // calls it on the new object, so the result holds all three fields.
        for (String[] f : new String[][]{{"setOrderId", orderId}, {"setPaymentId", paymentId}, {"setSignature", signature}}) {
            Method m = PaymentData.class.getDeclaredMethod(f[0], String.class);
            m.setAccessible(true);
            m.invoke(d, f[1]);
        }
        return d;
    }

    /**
     * A main-frame GET with no headers, no gesture and no redirect, so the WebViewClient decides
     * on the URL alone.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
