/*
 * Opens DocumentManagerActivity for a signed-in account after marking the first cached vehicle
 * active, then waits for that vehicle's licence and RC numbers to appear.
 */
package io.carx.CarX.ui.documentManager;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.carx.CarX.Phone;
import io.carx.CarX.R;

@RunWith(RobolectricTestRunner.class)
public class DocumentManagerActivityTest {

    /**
     * Behind the licence gate (the stand-in's vehicles all read suspended, and a suspended vehicle's
     * documents are not asked for): the session holds the first vehicle as active. With every AMC
     * expired, the first vehicle is selected and its documents (getdocuments2) show.
     */
    @Test
    public void showsTheFirstVehiclesDocuments() throws Exception {
        Phone.signIn();
        SharedPreferences prefs = ApplicationProvider.getApplicationContext().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        JsonArray vehicles = JsonParser.parseString(prefs.getString("myvehicles", "")).getAsJsonArray();
        // The edit goes to the session's cached vehicle list in shared preferences, not to the
        // server, so only the app's local view of the first vehicle changes.
        vehicles.get(0).getAsJsonObject().addProperty("status", "active");
        // commit writes synchronously, unlike apply, so the activity built next already reads the
        // edited list.
        prefs.edit().putString("myvehicles", vehicles.toString()).commit();
        DocumentManagerActivity screen = Robolectric.buildActivity(DocumentManagerActivity.class).setup().get();
        TextView licence = screen.findViewById(R.id.licence_number1);
        TextView rc = screen.findViewById(R.id.rc_number);
        // contentEquals compares the TextView's CharSequence without copying it; the licence text
        // appears only after a network reply, hence the ten-second wait.
        assertTrue(Phone.waitFor(() -> "MH1220190012345".contentEquals(licence.getText()), 10000));
        assertTrue("MH12AB1234".contentEquals(rc.getText()));
    }
}
