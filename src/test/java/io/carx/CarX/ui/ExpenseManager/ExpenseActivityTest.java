/*
 * Exercises the expense manager screen in Robolectric against the FleetServer's seeded expenses.
 * open() signs in and waits for the first overview, and pick() switches the vehicle spinner. Each
 * test then reads totals, lists, dialogs or the written PDF. expense() and lastExpense() read the
 * server's "expenses" array to see what a save, edit or delete did. They read under a lock on
 * s.data and return copies, so assertions work on a snapshot. The OwnerToolHelpers.Around rule
 * wraps every test.
 */
package io.carx.CarX.ui.ExpenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.OwnerToolHelpers;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ExpenseActivityTest {

    @org.junit.Rule
    public final OwnerToolHelpers.Around around = new OwnerToolHelpers.Around(true);

    /**
     * Returns a copy of the expense whose "_id" equals id, or null when none has it; the delete
     * check relies on that null to see the entry gone.
     */
    static JsonObject expense(String id) {
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("expenses")) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Scans the whole array and keeps the last match, so it returns the latest-placed entry of
     * that car and type. Returns null if none matches.
     */
    static JsonObject lastExpense(String carId, String type) {
        FleetServer s = FleetServer.start();
        JsonObject found = null;
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("expenses")) {
                JsonObject x = e.getAsJsonObject();
                if (x.get("carId").getAsString().equals(carId) && x.get("type").getAsString().equals(type)) found = x.deepCopy();
            }
        }
        return found;
    }

    /** The screen once the vehicle names are in and the first overview has been drawn. */
    static ExpenseActivity open() throws Exception {
        Phone.signIn();
        ExpenseActivity a = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        // Waits for all three at once: names loaded into the spinner, the loading dialog closed,
        // and the main income total drawn. The wait's result is not checked here, so a timeout
        // surfaces in the caller's assertions.
        Phone.waitFor(() -> a.namespin.getAdapter() != null && !a.dialog.isShowing()
                && ((TextView) a.findViewById(R.id.total_income_main)).getText().length() > 0, 10000);
        return a;
    }

    /** Picks the spinner entry of this plate; the screen reloads for it. */
    static void pick(ExpenseActivity a, String plate) throws Exception {
        for (int i = 0; i < a.namespin.getAdapter().getCount(); i++) {
            if (plate.equals(a.namespin.getAdapter().getItem(i))) {
                // Copied into a final local because the lambda below cannot capture the changing
                // loop index.
                int pos = i;
                a.namespin.setSelection(pos);
                // Waits for the activity to record the new position and close its loading dialog,
                // then settles 200 ms more for the redraw.
                Phone.waitFor(() -> a.namepos == pos && !a.dialog.isShowing(), 10000);
                Phone.settle(200);
                return;
            }
        }
        // Thrown when no spinner entry equals the plate.
        throw new AssertionError("no vehicle " + plate);
    }

    /** The text the ring draws in its middle (the widget keeps it for drawing only). */
    static String ringText(DonutProgress ring) throws Exception {
        // Reads the private field "text" by reflection; getDeclaredField throws if the widget has
        // no such field.
        java.lang.reflect.Field f = DonutProgress.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(ring);
    }

    static String text(ExpenseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView list(ExpenseActivity a, int id) {
        RecyclerView list = a.findViewById(id);
        // Measures and lays out the list at 1080 by 3000 px so rows get bound, since
        // findViewHolderForAdapterPosition only returns holders that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    /** The Dashboard's expense card: the last 30 days of one vehicle, totalled by type, with the share of income spent. */
    @Test
    public void overviewTotalsByType() throws Exception {
        ExpenseActivity a = open();
        pick(a, "MH14EF9012");
        // seeded for this truck: earning 45000, fuel 9800, loan EMI 32000
        assertEquals("+ ₹45000", text(a, R.id.totalIncome));
        assertEquals("- ₹9800", text(a, R.id.fuelExp));
        assertEquals("- ₹0", text(a, R.id.serviceExp));
        assertEquals("- ₹32000", text(a, R.id.loanExp));
        assertEquals("- ₹0", text(a, R.id.otherExp));
        // 9800 fuel + 32000 loan = 41800 spent.
        assertEquals("- ₹41800", text(a, R.id.total_spent_summary));
        // 45000 earned − 41800 spent = 3200 kept.
        assertEquals("+ ₹3200", text(a, R.id.savings));
        // 41800 of 45000 is 92.9 %, shown whole
        assertEquals("92%", ringText(a.findViewById(R.id.donut_progress)));
        PieChart pie = a.findViewById(R.id.piegraph);
        // Five slices; index 4 is checked below as Savings.
        assertEquals(5, pie.getData().getDataSet().getEntryCount());
        // the Savings slice is what is left of income, not the income itself
        com.github.mikephil.charting.data.PieEntry savings = pie.getData().getDataSet().getEntryForIndex(4);
        assertEquals("Savings", savings.getLabel());
        assertEquals(3200f, savings.getValue(), 0.01);
    }

    /** The vehicle tab lists each type's entries of the chosen vehicle. */
    @Test
    public void listsByType() throws Exception {
        ExpenseActivity a = open();
        a.findViewById(R.id.vehicletab).performClick();
        Phone.settle(200);
        pick(a, "MH14EF9012");
        // Cards and lists pair by index: earning, fuel, service, loan, other. first holds the name
        // expected on row 0 of each, and null means this truck has no entries of that type.
        int[] cards = {R.id.addearning, R.id.addfuel, R.id.addservice, R.id.addloan, R.id.addother};
        int[] lists = {R.id.earningrecycle, R.id.fuelrecycle, R.id.servicerecycle, R.id.loanrecycle, R.id.otherrecycle};
        String[] first = {"Chakan freight", "fuel", null, "Truck loan EMI", null};
        for (int t = 0; t < 5; t++) {
            a.findViewById(cards[t]).performClick();
            int type = t;
            // Each card click reloads one type's list, so the wait covers that list's adapter and
            // the loading dialog closing.
            Phone.waitFor(() -> !a.dialog.isShowing() && ((RecyclerView) a.findViewById(lists[type])).getAdapter() != null, 10000);
            RecyclerView list = list(a, lists[t]);
            assertEquals(first[t] == null ? 0 : 1, list.getAdapter().getItemCount());
            if (first[t] != null) {
                ExpenseAdapter.MyViewHolder h = (ExpenseAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
                assertEquals(first[t], h.name.getText().toString());
            }
        }
        ExpenseAdapter.MyViewHolder earning = (ExpenseAdapter.MyViewHolder) list(a, R.id.earningrecycle).findViewHolderForAdapterPosition(0);
        // Earnings show with a plus sign, like the overview's income.
        assertEquals("+ ₹45000", earning.amount.getText().toString());
    }

    /** Adding needs a vehicle; then one entry of each type is saved for it and listed. */
    @Test
    public void addsAnEntryOfEachType() throws Exception {
        ExpenseActivity a = open();
        a.findViewById(R.id.vehicletab).performClick();
        Phone.settle(200);
        a.findViewById(R.id.addfuelbtn).performClick();
        // Before any vehicle is picked, the add button only shows this toast.
        assertEquals(a.getString(R.string.expmng_selctveh), ShadowToast.getTextOfLatestToast());

        pick(a, "MH12CD5678");
        int[] buttons = {R.id.addearningbtn, R.id.addfuelbtn, R.id.addservicebtn, R.id.addloanbtn, R.id.addotherbtn};
        int[][] fields = {{R.id.earningsource, R.id.earnamount}, {R.id.fuel, R.id.fexpense}, {R.id.servicename, R.id.serviceamount},
                {R.id.loanname, R.id.loanamount}, {R.id.othername, R.id.otheramount}};
        // For fuel the first field takes the quantity, so "12" is saved as the quantity and the
        // name is stored as "fuel", as checked after the loop.
        String[] names = {"Wedding hire", "12", "Brake pads", "Bike EMI", "Toll"};
        String[] types = {"earning", "fuel", "service", "loans and emi", "other"};
        // Type t is saved with amount 100 × (t + 1), so the five amounts are 100 to 500 and each
        // save can be told apart.
        for (int t = 0; t < 5; t++) {
            a.findViewById(buttons[t]).performClick();
            AddExpenseDialog d = (AddExpenseDialog) ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(fields[t][0])).setText(names[t]);
            ((EditText) d.findViewById(fields[t][1])).setText(String.valueOf(100 * (t + 1)));
            d.findViewById(R.id.savebtn).performClick();
            Phone.waitFor(() -> !d.isShowing(), 10000);
            assertTrue(types[t], !d.isShowing());
            // "102" is the server's car id for MH12CD5678. lastExpense returns the last matching
            // entry, so each check sees the one just saved.
            JsonObject saved = lastExpense("102", types[t]);
            assertNotNull(types[t], saved);
            // Compared as strings, so the server must keep the amount as the text the form sent.
            assertEquals(String.valueOf(100 * (t + 1)), saved.get("amount").getAsString());
            assertEquals("MH12CD5678", saved.get("vehicle").getAsString());
        }
        assertEquals("12", lastExpense("102", "fuel").get("quantity").getAsString());
        assertEquals("fuel", lastExpense("102", "fuel").get("name").getAsString());
    }

    /** A listed entry opens its details; edit changes it on the server; its delete button removes it. */
    @Test
    public void showEditAndDeleteAnEntry() throws Exception {
        ExpenseActivity a = open();
        a.findViewById(R.id.vehicletab).performClick();
        Phone.settle(200);
        pick(a, "MH12AB1234");
        a.findViewById(R.id.addservice).performClick();
        Phone.waitFor(() -> !a.dialog.isShowing() && ((RecyclerView) a.findViewById(R.id.servicerecycle)).getAdapter() != null, 10000);
        ExpenseAdapter.MyViewHolder row = (ExpenseAdapter.MyViewHolder) list(a, R.id.servicerecycle).findViewHolderForAdapterPosition(0);
        assertEquals("General service", row.name.getText().toString());
        // Tapping the row's content opens ShowExpenseDialog, whose fields fill in after a load;
        // hence the wait on the title.
        row.content.performClick();
        ShowExpenseDialog d = (ShowExpenseDialog) ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> ((TextView) d.findViewById(R.id.title)).getText().toString().equals("General service"), 10000);
        assertEquals("- ₹4200", ((TextView) d.findViewById(R.id.price)).getText().toString());
        assertEquals("Oil and filter", ((TextView) d.findViewById(R.id.remarks)).getText().toString());

        // The edit button switches the dialog to its edit fields; saveEdit sends them and closes
        // the dialog.
        d.findViewById(R.id.editExpense).performClick();
        d.editName.setText("Full service");
        d.editAmount.setText("4650");
        d.saveEdit.performClick();
        Phone.waitFor(() -> !d.isShowing(), 10000);
        // exp-5002 is the server id of this General service entry.
        assertEquals("4650", expense("exp-5002").get("amount").getAsString());
        assertEquals("Full service", expense("exp-5002").get("name").getAsString());

        // The same holder is tapped again, and the new dialog is expected to show the edited name.
        row.content.performClick();
        ShowExpenseDialog del = (ShowExpenseDialog) ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> ((TextView) del.findViewById(R.id.title)).getText().toString().equals("Full service"), 10000);
        // On this dialog, cancelbtn removes the entry; the wait ends once the server no longer has
        // exp-5002.
        del.cancelbtn.performClick();
        Phone.waitFor(() -> expense("exp-5002") == null, 10000);
        assertNull(expense("exp-5002"));
    }

    /**
     * A range picked on the date picker: the two days before today hold this car's 1800 earning
     * and 2500 fuel, so 700 more was spent than earned, shown as a share of income.
     */
    @Test
    public void overspendInAPickedRange() throws Exception {
        ExpenseActivity a = open();
        pick(a, "MH12AB1234");
        // Today is taken in the Asia/Kolkata zone, so the picked days are computed in that zone
        // rather than the test machine's.
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Kolkata"));
        a.findViewById(R.id.pickdate).performClick();
        DatepickerDialog d = (DatepickerDialog) ShadowDialog.getLatestDialog();
        // The first call sets the range start and the second its end: the two days before today.
        pickDay(d, today.minusDays(2));
        pickDay(d, today.minusDays(1));
        // Waits for this range's spent total of 2500 to replace the 30-day figure shown before.
        Phone.waitFor(() -> !a.dialog.isShowing() && text(a, R.id.total_spent_summary).equals("- ₹2500"), 10000);
        assertEquals("+ ₹1800", text(a, R.id.totalIncome));
        assertEquals("- ₹2500", text(a, R.id.fuelExp));
        // 1800 − 2500 = −700.
        assertEquals("- ₹700", text(a, R.id.savings));
        // −700 of 1800 is −38.9 %, shown as −38, so the share is cut toward zero, not rounded.
        assertEquals("-38%", ringText(a.findViewById(R.id.donut_progress)));
    }

    /** Sets the stand-in picker's day and presses its OK. */
    static void pickDay(DatepickerDialog d, java.time.LocalDate day) throws Exception {
        android.widget.DatePicker dp = OwnerToolHelpers.find(d.datepicker, android.widget.DatePicker.class);
        // DatePicker months start at 0, hence getMonthValue() − 1.
        dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        android.widget.Button ok = null;
        for (android.widget.Button b : OwnerToolHelpers.all(d.datepicker, android.widget.Button.class)) {
            // Finds the OK button by matching the platform's "ok" string, ignoring case. The last
            // match wins, and if none matches, ok stays null.
            if (b.getText().toString().equalsIgnoreCase(d.getContext().getString(android.R.string.ok))) ok = b;
        }
        ok.performClick();
        Phone.settle(100);
    }

    /** The generate tab writes the range's entries, totalled by type, into a PDF and opens it through the app's FileProvider. */
    @Test
    public void pdfReport() throws Exception {
        ExpenseActivity a = open();
        pick(a, "MH12CD5678"); // seeded: fuel 400, other 60
        a.findViewById(R.id.generatetab).performClick();
        a.findViewById(R.id.downloadBtn).performClick();
        Intent view = null;
        // Polls up to 100 times, 100 ms apart (about ten seconds), because the viewer intent
        // starts only after the PDF has been written.
        for (int i = 0; i < 100 && view == null; i++) {
            Phone.settle(100);
            view = shadowOf(a).getNextStartedActivity();
        }
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("io.carx.CarX.Provider", view.getData().getAuthority());
        // Looks the file up in the app's Documents directory by the URI's last path segment, so
        // the provider URI must end in the file name.
        File pdf = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), view.getData().getLastPathSegment());
        assertTrue(pdf.length() > 500);
        // A PDF starts with the five bytes "%PDF-", and read must return all five.
        byte[] head = new byte[5];
        try (java.io.FileInputStream in = new java.io.FileInputStream(pdf)) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, java.nio.charset.StandardCharsets.US_ASCII));
        String text = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf.getPath())).getTextFromPage(1);
        // Rs. 400.0 and Rs. 60.0 are the seeded fuel and other entries, printed as decimals.
        assertTrue(text, text.contains("Fuel: Rs. 400.0") && text.contains("Others: Rs. 60.0"));
    }
}
