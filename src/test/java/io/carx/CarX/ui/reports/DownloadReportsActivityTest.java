/*
 * Robolectric tests of the PDF reports made by DownloadReportsActivity. open starts a premium
 * session, grants storage permissions, picks start and end dates counted in days before today and
 * selects a spinner position. report clicks a report button and waits for the ACTION_VIEW Intent
 * for the PDF. It keeps a copy under target/reports and returns the PDF's text with all white
 * space removed. Tests count regex matches in that text against rows fetched from the server and
 * against the date range limit.
 */
package io.carx.CarX.ui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.ui.trips.PremiumSession;

@RunWith(RobolectricTestRunner.class)
public class DownloadReportsActivityTest {

    /**
     * Position 0 is used for all vehicles in the tests below and position 3 for car 103,
     * MH14EF9012.
     */
    private DownloadReportsActivity open(int fromDaysAgo, int toDaysAgo, int spinnerPos) throws Exception {
        PremiumSession.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadReportsActivity a = Robolectric.buildActivity(DownloadReportsActivity.class).setup().get();
        // Each date layout opens a picker that PremiumSession.pickDays then answers.
        a.findViewById(R.id.startdatelay).performClick();
        PremiumSession.pickDays(PremiumSession.daysAgo(fromDaysAgo));
        a.findViewById(R.id.enddatelay).performClick();
        PremiumSession.pickDays(PremiumSession.daysAgo(toDaysAgo));
        ((Spinner) a.findViewById(R.id.spinner01)).setSelection(spinnerPos);
        // Runs pending main-thread work so the spinner selection is handled before any report
        // button is clicked.
        Phone.settle(0);
        return a;
    }

    /** Clicks a report button and waits for the PDF viewer Intent; returns the PDF's text. */
    private static String report(DownloadReportsActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        Intent view = null;
        // Polls up to 100 × 100 ms, popping one started Intent each time.
        for (int i = 0; i < 100 && view == null; i++) {
            Phone.settle(100);
            view = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull("no PDF opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF must be offered through the app's own content provider authority, not as a plain
        // file path.
        assertEquals("io.carx.CarX.Provider", view.getData().getAuthority());
        File pdf = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Report.pdf");
        // Named by the button's resource entry name, for example overspeedBtn.pdf;
        // REPLACE_EXISTING lets later runs overwrite it.
        File kept = new File("target/reports", a.getResources().getResourceEntryName(button) + ".pdf");
        kept.getParentFile().mkdirs();
        Files.copy(pdf.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PDF pages are numbered from 1, so the loop runs to getNumberOfPages inclusive.
        for (int p = 1; p <= reader.getNumberOfPages(); p++) text.append(extractor.getTextFromPage(p)).append('\n');
        reader.close();
        // the extractor splits cells at odd places: compare without white space
        return text.toString().replaceAll("\\s+", "");
    }

    private static int count(String text, String regex) {
        // find counts non-overlapping matches from left to right.
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /** All vehicles, three days: vehicle, trip and overspeed reports open as PDF files with their rows. */
    @Test
    public void reportsForAllVehiclesOpenAsPdf() throws Exception {
        DownloadReportsActivity a = open(2, 0, 0);
        String vehicles = report(a, R.id.vehicleBtn);
        assertTrue(vehicles, vehicles.contains("Vehiclereportfrom"));
        assertTrue(vehicles, vehicles.contains("MH12AB1234") && vehicles.contains("MH12GH3456"));
        String trips = report(a, R.id.tripBtn);
        assertTrue(trips, trips.contains("Tripsreportfrom") && trips.contains("Totaltrips:"));
        // the start and stop places of the trips, linked to their map positions
        assertTrue(trips, trips.contains("Koregaon") && trips.contains("Shivajinagar"));
        String over = report(a, R.id.overspeedBtn);
        assertTrue(over, over.contains("Overspeedreportfrom"));
    }

    /** One vehicle's overspeed report keeps every stretch the server lists, not only the first. */
    @Test
    public void overspeedReportOfOneVehicleKeepsEveryRow() throws Exception {
        DownloadReportsActivity a = open(6, 0, 3);
        String text = report(a, R.id.overspeedBtn);
        // Fetches the same rows the report used, with the dates the activity stored in firstDate
        // and lastDate.
        JSONArray rows = new JSONObject(PremiumSession.post("overspeedreportsone2",
                new JSONObject().put("carId", "103").put("acckey", "ACC-ASHA-0001")
                        .put("start", String.valueOf(a.firstDate)).put("end", String.valueOf(a.lastDate)).toString(), true))
                .getJSONObject("data").getJSONArray("output");
        assertTrue("the seed has several stretches", rows.length() > 1);
        // Each stretch prints one time such as 09:15AM, so the number of times must equal the
        // number of server rows.
        assertEquals(text, rows.length(), count(text, "\\d\\d:\\d\\d[AP]M"));
        // The plate appears once per row and once in the title, hence minus one.
        assertEquals(rows.length(), count(text, "MH14EF9012") - 1);  // and the title
    }

    /** The range: 31 calendar days are asked for; 32 are refused with a message and nothing is sent. */
    @Test
    public void rangeLimitIs31Days() throws Exception {
        // From 31 days ago to today is 32 calendar days counting both ends, one over the limit.
        DownloadReportsActivity a = open(31, 0, 1);
        a.findViewById(R.id.vehicleBtn).performClick();
        Phone.settle(300);
        assertEquals(a.getString(R.string.downrep_diffindays), ShadowToast.getTextOfLatestToast());
        // Null means no PDF Intent was started, so no report was made.
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.startdatelay).performClick();
        // Moving the start to 30 days ago gives 31 days counting both ends, the largest allowed
        // range.
        PremiumSession.pickDays(PremiumSession.daysAgo(30));
        String text = report(a, R.id.vehicleBtn);
        // a row a day, the title and the vehicle's total
        assertEquals(text, 31, count(text, "MH12AB1234") - 2);
    }
}
