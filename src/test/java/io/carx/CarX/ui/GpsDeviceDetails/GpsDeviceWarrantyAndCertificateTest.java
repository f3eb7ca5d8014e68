/*
 * Robolectric tests drive GpsDeviceWarrantyAndCertificate in the two modes picked by its
 * "red_status" extra: "deviceWarranty" and "gpsCertificate". The open helper signs in, launches
 * the activity and blocks until its data has arrived, so each test starts from a loaded screen.
 * The tests then pick spinner entries and pause briefly before reading which panels are visible.
 * The certificate test also calls downloadGpsCertificate directly and checks the written PDF's
 * text against what the server's GeneratePdf endpoint returns for the same car. The last test
 * stores a minimum version above the current one and checks that a view link is sent to the store
 * listing.
 */
package io.carx.CarX.ui.GpsDeviceDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Razorpay.Payment_gateway;
import io.carx.CarX.ui.TrackingHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsDeviceWarrantyAndCertificateTest {

    /**
     * Returns the activity only once loading has finished: the vehicle spinner holds four entries
     * and the buy label ends in a rupee price with no leading zero. For example, "Buy ₹499"
     * matches and "Buy ₹0" does not. If neither happens within 10000 ms, the assertTrue fails.
     */
    private static GpsDeviceWarrantyAndCertificate open(String redStatus) throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), GpsDeviceWarrantyAndCertificate.class)
                .putExtra("red_status", redStatus);
        GpsDeviceWarrantyAndCertificate a = Robolectric.buildActivity(GpsDeviceWarrantyAndCertificate.class, intent).setup().get();
        Spinner spin = a.findViewById(R.id.namespinner);
        TextView buy = a.findViewById(R.id.buybtntxt);
        assertTrue(Phone.waitFor(() -> spin.getAdapter() != null && spin.getAdapter().getCount() == 4
                && buy.getText().toString().matches(".*₹[1-9]\\d*"), 10000));
        return a;
    }

    /**
     * The warranty view: an expired device says so, a running one shows its whole days left; buying
     * an extension goes to payment with the store's price for the chosen vehicle.
     */
    @Test
    public void warrantyDaysLeftAndExtensionGoesToPayment() throws Exception {
        GpsDeviceWarrantyAndCertificate a = open("deviceWarranty");
        Spinner spin = a.findViewById(R.id.namespinner);
        spin.setSelection(0);
        // The condition is never true, so this is a fixed 300 ms pause that lets the selection's
        // handling finish before the panels are read.
        Phone.waitFor(() -> false, 300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.div_war_exp).getVisibility());
        assertEquals("Device warranty has expired..!", ((TextView) a.findViewById(R.id.expire)).getText().toString());

        spin.setSelection(2); // MH14EF9012, warranty until 2030-01-01
        Phone.waitFor(() -> false, 300);
        // Whole days left are the seconds from now to the warranty end, floored by integer
        // division. For example, 3 × 86400 + 500 seconds gives 3, and the label is expected as "3
        // days " with a trailing space.
        long days = (1893456000L - System.currentTimeMillis() / 1000) / 86400;
        assertEquals(View.VISIBLE, a.findViewById(R.id.div_war_valid).getVisibility());
        assertEquals(days + " days ", ((TextView) a.findViewById(R.id.validity)).getText().toString());
        Phone.screenshot(a, "warranty");

        // Buying must start Payment_gateway with a JSON cart in the "data" extra. Its product
        // type, vehicle plate and amount are checked, and the amount must match the price the
        // button shows.
        a.findViewById(R.id.buybtn).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(Payment_gateway.class.getName(), pay.getComponent().getClassName());
        JsonObject cart = JsonParser.parseString(pay.getStringExtra("data")).getAsJsonObject();
        assertEquals("devwar", cart.getAsJsonObject("product").get("type").getAsString());
        assertEquals("MH14EF9012", cart.getAsJsonObject("vehicle").get("vehicle").getAsString());
        assertTrue(((TextView) a.findViewById(R.id.buybtntxt)).getText().toString().endsWith("₹" + cart.get("amount").getAsInt()));
    }

    /**
     * The certificate view offers the purchase for a vehicle without one; the download behind that
     * purchase writes the certificate PDF with the vehicle's type, number, IMEI and plan dates and
     * opens it in a viewer.
     */
    @Test
    public void certificateIsOfferedAndItsPdfNamesTheVehicle() throws Exception {
        GpsDeviceWarrantyAndCertificate a = open("gpsCertificate");
        Spinner spin = a.findViewById(R.id.namespinner);
        spin.setSelection(0);
        Phone.waitFor(() -> false, 300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buybtn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.download_btn).getVisibility());

        a.downloadGpsCertificate("101");
        // A one-element array lets the lambda hand back the started intent, because a captured
        // local must be effectively final.
        Intent[] view = new Intent[1];
        assertTrue(Phone.waitFor(() -> (view[0] = shadowOf(a).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The PDF is named after the plate of car 101 and sits in the app's external Documents
        // directory; a nonzero length shows it was written.
        File pdf = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "MH12AB1234_Gps_Certificate.pdf");
        assertTrue(pdf.length() > 0);
        // The directory is made first because Files.copy fails when the target's parent does not
        // exist; the copy keeps the PDF for inspection after the run.
        new File("target/screens").mkdirs();
        java.nio.file.Files.copy(pdf.toPath(), new File("target/screens/certificate.pdf").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The test asks the server for the same record the download used, so the PDF is compared
        // with live values rather than fixed ones.
        JsonObject sent = TrackingHelpers.post("api/GeneratePdf", "carid", "101").getAsJsonObject();
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        // lic_start and lic_exp are epoch seconds, multiplied by 1000 for Date. They are formatted
        // as dd/MM/yyyy in the JVM's default time zone.
        String from = day.format(new Date(sent.get("lic_start").getAsLong() * 1000));
        String to = day.format(new Date(sent.get("lic_exp").getAsLong() * 1000));
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        // Runs of whitespace are collapsed because the extracted text breaks lines wherever the
        // PDF layout does. Each assertion prints the flattened text on failure.
        String flat = text.replaceAll("\\s+", " ");
        assertTrue(flat, flat.contains("CAR : MH12AB1234"));
        assertTrue(flat, flat.contains(sent.get("imei").getAsString()));
        assertTrue(flat, flat.contains("GPS Device Model : " + sent.get("device_model").getAsString()));
        assertTrue(flat, flat.contains("Plan Valid for CAR From " + from + " To " + to));
    }

    /** A two-part link opened by a version older than the stored minimum goes to the store listing and closes. */
    @Test
    public void oldVersionLinkOpensTheStoreListing() throws Exception {
        Phone.signIn();
        Context app = ApplicationProvider.getApplicationContext();
        int current = Integer.parseInt(app.getString(R.string.current_version));
        // Storing minUpVersion one above the current version makes this build count as outdated.
        // commit() writes synchronously, so the value is stored before the activity reads it.
        app.getSharedPreferences("IDvalue", 0).edit().putInt("minUpVersion", current + 1).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://carx.example/gps/deviceWarranty"),
                app, GpsDeviceWarrantyAndCertificate.class);
        GpsDeviceWarrantyAndCertificate a = Robolectric.buildActivity(GpsDeviceWarrantyAndCertificate.class, link).setup().get();
        // The activity finishes during setup, and the only expected start is the store listing for
        // this package.
        assertTrue(a.isFinishing());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), store.getDataString());
    }
}
