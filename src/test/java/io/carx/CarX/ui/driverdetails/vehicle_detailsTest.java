/*
 * Opens vehicle_details with an int carId, checks the fields filled from the server, then edits
 * through the EditProfile dialog. One test saves a valid edit and reads it back from
 * MorevehicleDetails; the other shows that a malformed plate or an out-of-range mileage leaves the
 * dialog open with an error set and nothing sent.
 */
package io.carx.CarX.ui.driverdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.TrackingHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class vehicle_detailsTest {

    /** Vehicle details as the vehicles tab opens it (carId as an int); editing the mileage is kept by the server and shown. */
    @Test
    public void showsDetailsAndSavesAnEdit() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), vehicle_details.class).putExtra("carId", 104);
        vehicle_details a = Robolectric.buildActivity(vehicle_details.class, intent).setup().get();
        TextView plate = a.findViewById(R.id.vehNum);
        // Fields fill after a network reply, so the plate appearing is taken as the sign that the
        // other fields are set too.
        assertTrue(Phone.waitFor(() -> plate.getText().toString().equals("MH12GH3456"), 10000));
        Phone.screenshot(a, "vehicle_details");
        assertEquals("bus", ((TextView) a.findViewById(R.id.vehType)).getText().toString());
        assertEquals("Inactive", ((TextView) a.findViewById(R.id.simsta)).getText().toString());
        assertEquals("Expired", ((TextView) a.findViewById(R.id.licstatus)).getText().toString());

        a.findViewById(R.id.edit_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof EditProfile);
        ((Spinner) edit.findViewById(R.id.vtype_sel)).setSelection(1); // Bus
        ((EditText) edit.findViewById(R.id.mileage_text)).setText("7");
        edit.findViewById(R.id.editpro_savebtn).performClick();
        // The mileage label already reads 7 right after the click, before the wait for the dialog
        // to close.
        assertEquals("7", ((TextView) a.findViewById(R.id.Vehmileage)).getText().toString());
        assertTrue(Phone.waitFor(() -> !edit.isShowing(), 10000));
        assertEquals(a.getString(R.string.editprofile_editsuccess), ShadowToast.getTextOfLatestToast());
        // The server copy is read back to prove the edit was stored, not only shown; vtype is
        // lower-case there while the spinner label is Bus.
        JsonObject kept = TrackingHelpers.post("api/MorevehicleDetails", "carId", "104").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("7", kept.get("mileage").getAsString());
        assertEquals("bus", kept.get("vtype").getAsString());
    }

    /** The plate and mileage rules stop a save before anything is sent. */
    @Test
    public void badPlateOrMileageIsRefused() throws Exception {
        Phone.signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), vehicle_details.class).putExtra("carId", 102);
        vehicle_details a = Robolectric.buildActivity(vehicle_details.class, intent).setup().get();
        a.findViewById(R.id.edit_btn).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText plate = edit.findViewById(R.id.vnum_text);
        EditText mileage = edit.findViewById(R.id.mileage_text);
        // The plate field rewrites what is typed, dropping spaces and upper-casing letters, so mh
        // 12 cd 567 reads MH12CD567.
        plate.setText("mh 12 cd 567");
        assertEquals("MH12CD567", plate.getText().toString());
        mileage.setText("30");
        // MH12CD567 has only three final digits, so the format check refuses it while mileage 30
        // is left in range.
        edit.findViewById(R.id.editpro_savebtn).performClick();
        assertEquals("Invalid vehicle number format", String.valueOf(plate.getError()));
        plate.setText("MH12CD5678");
        // A well-formed plate with mileage 70 isolates the mileage rule, which refuses 70.
        mileage.setText("70");
        edit.findViewById(R.id.editpro_savebtn).performClick();
        assertEquals(a.getString(R.string.editprofile_milerr), String.valueOf(mileage.getError()));
        assertTrue(edit.isShowing());
        // The edit dialog is still the latest dialog, so no other dialog followed the refused
        // saves.
        assertEquals(edit, ShadowDialog.getLatestDialog());
    }
}
