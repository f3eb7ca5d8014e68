/*
 * Checks the RC details page opened for a demo vehicle, and its Remove button. The vehicle is
 * first added through a direct form POST, the reply's data.response object is turned into
 * Rc_veh_output and passed as an extra, and a second add after removal shows the plate really left
 * the account.
 */
package io.carx.CarX.ui.demoAddVehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.FragmentHost;
import io.carx.CarX.ui.RcVehicleInfoMin.Rc_veh_output;

@RunWith(RobolectricTestRunner.class)
public class detailsofrcandfastagTest {

    /** The demo account adds a vehicle by its number, as Addvehicle_dialog does; returns the server's reply. */
    private static JsonObject addDemoVehicle(String plate) throws Exception {
        // The base URL comes from the web_ip string resource, so this request goes to the same
        // server the app itself is configured for.
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationProvider.getApplicationContext()
                .getString(R.string.web_ip) + "api/openAppRcDetails").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The plate is concatenated without URL encoding, which works for plates made only of
            // letters and digits.
            out.write(("acckey=ACC-ASHA-0001&vehicleNo=" + plate).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a failing reply ends the test with an
        // IOException rather than a JSON parse error.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
    }

    /** A demo vehicle's RC details show from the extras; Remove takes it off the account and closes the page. */
    @Test
    public void showsRcDetailsAndRemovesTheVehicle() throws Exception {
        Phone.signIn();
        JsonObject added = addDemoVehicle("MH12AB1234");
        // Gson maps the reply's data.response onto Rc_veh_output, the object the page reads from
        // its rcData extra.
        Rc_veh_output rc = new Gson().fromJson(added.getAsJsonObject("data").get("response"), Rc_veh_output.class);
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), detailsofrcandfastag.class)
                .putExtra("rcData", rc).putExtra("alldata", "MH12AB1234");
        detailsofrcandfastag page = Robolectric.buildActivity(detailsofrcandfastag.class, i).setup().get();
        assertEquals("Asha Verma", FragmentHost.text(page.getWindow().getDecorView(), R.id.cardName));
        assertEquals("Swift", FragmentHost.text(page.getWindow().getDecorView(), R.id.cardVehModel));
        page.findViewById(R.id.remove_button).performClick();
        // Removal goes over the network, so the test waits up to ten seconds for the page to
        // finish.
        assertTrue(Phone.waitFor(page::isFinishing, 10000));
        // Adding the same plate again must succeed, which shows the remove cleared it on the
        // server and not only on screen.
        assertEquals("vehicle added", addDemoVehicle("MH12AB1234").get("response").getAsString());
    }
}
