/*
 * A Robolectric test that walks from DriverDetails' KYC button into KycActivity against
 * FleetServer's in-memory "documents" object, which the app's requests read and change. It checks
 * that the RC number loads, that a picked photo is uploaded and that the saved licence record is
 * correct. Each wait is a loop of up to 50 Phone.settle(100) calls followed by a plain assertion,
 * so a timeout still fails with a clear message. The finally block puts back a deep copy of the
 * documents so later tests start from the original data.
 */
package io.carx.CarX.ui.KYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.Session;
import io.carx.CarX.ui.driverdetails.DriverDetails;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class KycActivityTest {

    /** A vehicle's documents load from the server; a picked licence photo is uploaded and saved with its number. */
    @Test
    public void licenceDocumentUploadAndSave() throws Exception {
        Session.phone();
        Session.store();
        // docs is the server's own object, not a copy, so the assertions below see the app's
        // writes as they land. The deep copy keeps the original for restoring.
        JsonObject docs = FleetServer.start().data.getAsJsonObject("documents");
        JsonObject saved = docs.deepCopy();
        try {
            // the vehicle's details screen, with the extras the vehicle list gives it; its KYC button
            Intent details = new Intent().putExtra("carId", 101).putExtra("drivername", "Ravi Patil")
                    .putExtra("drivervehicleno", "MH12AB1234").putExtra("drivertyp", "car").putExtra("mileage", 18)
                    .putExtra("driverlastknown", String.valueOf(System.currentTimeMillis() / 1000 - 45)).putExtra("driverlat", 18.5204).putExtra("driverlon", 73.8567);
            DriverDetails driver = Robolectric.buildActivity(DriverDetails.class, details).setup().get();
            // The click handler is called directly with its own button view, and the activity it
            // started is then rebuilt from that intent, so the extras travel exactly as the app
            // sets them.
            driver.kyc_button(driver.findViewById(R.id.kyc_button));
            Intent intent = shadowOf(driver).getNextStartedActivity();
            assertEquals(KycActivity.class.getName(), intent.getComponent().getClassName());
            KycActivity kyc = Robolectric.buildActivity(KycActivity.class, intent).setup().get();
            TextView rcNumber = kyc.findViewById(R.id.rc_number);
            String rc = docs.getAsJsonObject("101").get("rcNum").getAsString();
            for (int i = 0; i < 50 && !rc.equals(rcNumber.getText().toString()); i++) Phone.settle(100);
            assertEquals(rc, rcNumber.getText().toString());

            kyc.findViewById(R.id.fab_lic).performClick();
            EditKYCDialog dialog = kyc.dialogEdit;
            // The first edit button starts a picker for a result. The test answers that request
            // with RESULT_OK and a content Uri whose stream is registered on the shadow content
            // resolver.
            dialog.findViewById(R.id.fab_edit_first).performClick();
            Intent picker = shadowOf(kyc).getNextStartedActivityForResult().intent;
            Uri photo = Uri.parse("content://media/external/images/media/41");
            // A short byte array served as the picked photo's content.
            byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0};
            shadowOf(kyc.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg));
            shadowOf(kyc).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
            // String.valueOf turns a linkfront that is still null into the text "null", so polling
            // cannot throw before the upload finishes.
            for (int i = 0; i < 50 && !String.valueOf(dialog.linkfront).contains("/uploads/"); i++) Phone.settle(100);
            assertTrue(dialog.linkfront, dialog.linkfront.contains("/uploads/"));

            ((EditText) dialog.findViewById(R.id.number)).setText("MH1220230001234");
            dialog.findViewById(R.id.submit).performClick();
            JsonObject doc = docs.getAsJsonObject("101");
            // Waits until the server record's licenseNum changes. The record must then hold the
            // uploaded front link and the vehicle number from the details extras.
            for (int i = 0; i < 50 && !"MH1220230001234".equals(doc.get("licenseNum").getAsString()); i++) Phone.settle(100);
            assertEquals("MH1220230001234", doc.get("licenseNum").getAsString());
            assertEquals(dialog.linkfront, doc.get("licenseFront").getAsString());
            assertEquals("MH12AB1234", doc.get("vehicle").getAsString());
            // The toast is waited for separately because it can come after the record is saved.
            for (int i = 0; i < 30 && ShadowToast.getLatestToast() == null; i++) Phone.settle(100);
            assertEquals("Uploaded successfully", ShadowToast.getTextOfLatestToast());
        } finally {
            // Gson's add replaces the existing "documents" member, so the object changed above is
            // swapped back for the saved copy even when an assertion failed.
            FleetServer.start().data.add("documents", saved);
        }
    }
}
