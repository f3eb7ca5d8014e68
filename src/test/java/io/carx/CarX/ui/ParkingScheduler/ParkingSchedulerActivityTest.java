/*
 * Tests ParkingSchedulerActivity against FleetServer's parkSchedules. They cover listing and
 * filtering by vehicle, pausing, resuming and deleting a schedule, and creating weekly and one-off
 * schedules through CreateSchedulerDialog. list waits for loading to end, then lays out the
 * RecyclerView so that row can reach its view holders. schedule reads a schedule back from the
 * server by id. The creation tests add a vehicle with OwnerToolHelpers.addNewVehicle before
 * sign-in, because the seeded vehicles are left out of the picker.
 */
package io.carx.CarX.ui.ParkingScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import io.carx.CarX.Phone;
import io.carx.CarX.R;
import io.carx.CarX.OwnerToolHelpers;
import standin.server.FleetServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingSchedulerActivityTest {

    @org.junit.Rule
    public final OwnerToolHelpers.Around around = new OwnerToolHelpers.Around(true);

    /**
     * Plate for the vehicle added in the creation tests; the picker is expected to show exactly
     * this plate.
     */
    private static final String PLATE = "MH12ZZ0042";

    /**
     * Waits until the adapter is set and the loading dialog is hidden; a timeout is ignored, and
     * the asserts that follow fail instead. It then measures and lays out the list at 1080 × 6000,
     * because findViewHolderForAdapterPosition finds only rows that have been laid out. Callers
     * run it again after data changes so that rows rebind.
     */
    static RecyclerView list(ParkingSchedulerActivity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.parking_recycle);
        Phone.waitFor(() -> list.getAdapter() != null && !a.dialog.isShowing(), 10000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /**
     * Locks the server data, since the server may change it from another thread. It returns a deep
     * copy so that later server changes do not alter what the caller checks, and null once the id
     * is gone, which is how deletion is detected.
     */
    static JsonObject schedule(String id) {
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            for (JsonElement e : s.data.getAsJsonArray("parkSchedules")) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Returns null for a position that has not been laid out, so list must run first.
     */
    private static ParkingScheduler_Adapter.MyViewHolder row(RecyclerView list, int i) {
        return (ParkingScheduler_Adapter.MyViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    /** Dashboard's card opens the scheduler: the spinner has the server's vehicles and the list its schedules. */
    @Test
    public void listsTheSchedules() throws Exception {
        Phone.signIn();
        ParkingSchedulerActivity a = Robolectric.buildActivity(ParkingSchedulerActivity.class).setup().get();
        RecyclerView list = list(a);
        // Item 0 is "All vehicles", followed by one entry per server vehicle, which makes 5 items
        // here.
        assertEquals("All vehicles", a.namespin.getAdapter().getItem(0));
        assertEquals(5, a.namespin.getAdapter().getCount());
        ParkingScheduler_Adapter adapter = (ParkingScheduler_Adapter) list.getAdapter();
        FleetServer s = FleetServer.start();
        int n;
        synchronized (s.data) {
            n = s.data.getAsJsonArray("parkSchedules").size();
        }
        // With no filter, every schedule on the server is listed.
        assertEquals(n, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Parkings_model m = adapter.arrayList.get(i);
            // Only the seeded schedule with this id is checked. Its time spans midnight, and the
            // row joins the two times with two spaces on each side of "to".
            if (m.getId().equals("sch1765000000001")) {
                assertEquals("Night parking", row(list, i).parkingid.getText().toString());
                assertEquals("DAILY", row(list, i).type_text.getText().toString());
                assertEquals("10:00PM  to  6:00AM", row(list, i).time.getText().toString());
            }
        }
        // one vehicle picked in the spinner: only the schedules that name it
        a.namespin.setSelection(3);
        // Selecting item 3 filters by that vehicle. The test waits until namepos follows the
        // selection and loading ends, then settles briefly so that the new list is bound.
        Phone.waitFor(() -> a.namepos == 3 && !a.dialog.isShowing(), 10000);
        Phone.settle(200);
        // The adapter is read again because the filtered list may be served by a new adapter.
        adapter = (ParkingScheduler_Adapter) list.getAdapter();
        assertEquals("MH14EF9012", a.namespin.getAdapter().getItem(3));
        assertEquals(1, adapter.getItemCount());
        assertEquals("Weekend lock", adapter.arrayList.get(0).getName());
    }

    /** Pause, resume and delete reach the server and change the row. */
    @Test
    public void pauseResumeAndDeleteASchedule() throws Exception {
        Phone.signIn();
        ParkingSchedulerActivity a = Robolectric.buildActivity(ParkingSchedulerActivity.class).setup().get();
        RecyclerView list = list(a);
        ParkingScheduler_Adapter adapter = (ParkingScheduler_Adapter) list.getAdapter();
        int n = adapter.getItemCount();
        String id = adapter.arrayList.get(0).getId();

        row(list, 0).btnpause.performClick();
        // A pause click sets active to 0 on the server. list(a) then lays the list out again, so
        // row 0 rebinds and shows the unpause button.
        Phone.waitFor(() -> schedule(id).get("active").getAsInt() == 0, 10000);
        assertEquals(0, schedule(id).get("active").getAsInt());
        list(a);
        assertEquals(View.VISIBLE, row(list, 0).btnunpause.getVisibility());

        row(list, 0).btnunpause.performClick();
        Phone.waitFor(() -> schedule(id).get("active").getAsInt() == 1, 10000);
        assertEquals(1, schedule(id).get("active").getAsInt());
        list(a);
        assertEquals(View.VISIBLE, row(list, 0).btnpause.getVisibility());

        // The adapter fetched before the deletion is the one checked for n − 1, so deleting must
        // shrink that same adapter's list.
        row(list, 0).btndelete.performClick();
        Phone.waitFor(() -> schedule(id) == null, 10000);
        assertNull(schedule(id));
        assertEquals(n - 1, adapter.getItemCount());
    }

    /**
     * Clicks a time field, sets the TimePickerDialog it opened and presses OK, then settles so the
     * dialog's callback updates the form.
     */
    private static void pickTime(View picker, int hour, int minute) throws Exception {
        picker.performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(hour, minute);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(100);
    }

    /**
     * A weekly schedule for a vehicle just added (the seeded ones are suspended and the picker
     * leaves them out): no day is refused, a start after the end is refused, then it is saved with
     * its days and times of day and listed.
     */
    @Test
    public void createsAWeeklySchedule() throws Exception {
        // The vehicle is added before sign-in, so the vehicles loaded at sign-in include it. Its
        // carId is kept to check the saved schedule.
        String carId = OwnerToolHelpers.addNewVehicle(PLATE);
        Phone.signIn();
        ParkingSchedulerActivity a = Robolectric.buildActivity(ParkingSchedulerActivity.class).setup().get();
        list(a);
        a.findViewById(R.id.createbtn).performClick();
        CreateSchedulerDialog d = (CreateSchedulerDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.label)).setText("Office days");

        d.findViewById(R.id.vehiclelist).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView vehicles = picker.findViewById(R.id.vehiclerecyclerView);
        // The picker's list is laid out like the main list, so the holder at position 0 exists
        // before it is read.
        vehicles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        vehicles.layout(0, 0, 1080, 2000);
        assertEquals(1, vehicles.getAdapter().getItemCount());
        Adapter_Vehiclelist.OriginalViewHolder v = (Adapter_Vehiclelist.OriginalViewHolder) vehicles.findViewHolderForAdapterPosition(0);
        assertEquals(PLATE, v.vehicleno.getText().toString());
        v.lyt_parent.performClick();

        d.findViewById(R.id.weekly).performClick();
        // The first save has no days chosen and a start (18:30) after the end (12:05). Only the
        // days error is expected, which shows the days are checked before the times.
        pickTime(d.findViewById(R.id.starttime_pick), 18, 30);
        pickTime(d.findViewById(R.id.endtime_pick), 12, 5);
        d.findViewById(R.id.savebtn).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.dayserrortext).getVisibility());

        ((Chip) d.findViewById(R.id.sat)).setChecked(true);
        ((Chip) d.findViewById(R.id.sun)).setChecked(true);
        d.findViewById(R.id.savebtn).performClick();
        // With Saturday and Sunday checked, the same times are now refused by the dates error.
        assertEquals(View.VISIBLE, d.findViewById(R.id.dateserrortext).getVisibility());

        pickTime(d.findViewById(R.id.starttime_pick), 12, 5);
        pickTime(d.findViewById(R.id.endtime_pick), 18, 30);
        assertEquals("12:05 PM", ((TextView) d.findViewById(R.id.starttime)).getText().toString());
        assertEquals("6:30 PM", ((TextView) d.findViewById(R.id.endtime)).getText().toString());
        d.findViewById(R.id.savebtn).performClick();
        Phone.waitFor(() -> !d.isShowing(), 10000);
        assertNotNull(d.temparray);
        JsonObject saved = schedule(d.temparray.getId());
        assertNotNull(saved);
        assertEquals("Office days", saved.get("name").getAsString());
        assertEquals(2, saved.get("loop").getAsInt());
        // Weekly times are stored as seconds after midnight: 12:05 → 12 × 3600 + 5 × 60 = 43500,
        // and 18:30 → 18 × 3600 + 30 × 60 = 66600. The weekly type is stored as loop 2.
        assertEquals(43500, saved.get("starttime").getAsLong());
        assertEquals(66600, saved.get("endtime").getAsLong());
        JsonArray days = saved.getAsJsonArray("days");
        assertEquals(2, days.size());
        assertTrue(days.toString().contains("SAT") && days.toString().contains("SUN"));
        // The vehicles array holds only the new carId, as a string.
        assertEquals("[\"" + carId + "\"]", saved.getAsJsonArray("vehicles").toString());

        // the list is read again when the sheet closes, and shows it
        RecyclerView list = list(a);
        ParkingScheduler_Adapter adapter = (ParkingScheduler_Adapter) list.getAdapter();
        // The new schedule is expected as the last row.
        int i = adapter.getItemCount() - 1;
        assertEquals("Office days", row(list, i).parkingid.getText().toString());
        assertEquals("WEEKLY", row(list, i).type_text.getText().toString());
        assertEquals("12:05PM  to  6:30PM", row(list, i).time.getText().toString());
    }

    /** Sets the date picker's day and time (India time of day) and presses its OK. */
    private static void pickDate(View picker, java.time.LocalDate day, int hour, int minute) throws Exception {
        // Clicks a date field, then sets the DatePicker and TimePicker found inside the dialog's
        // datepicker view; the month is zero-based, hence the − 1. It then clicks whichever
        // button's text matches the platform OK label, ignoring case, and settles so the field is
        // updated.
        picker.performClick();
        io.carx.CarX.ui.ExpenseManager.DatepickerDialog d = (io.carx.CarX.ui.ExpenseManager.DatepickerDialog) ShadowDialog.getLatestDialog();
        android.widget.DatePicker date = OwnerToolHelpers.find(d.datepicker, android.widget.DatePicker.class);
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        android.widget.TimePicker time = OwnerToolHelpers.find(d.datepicker, android.widget.TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        for (android.widget.Button b : OwnerToolHelpers.all(d.datepicker, android.widget.Button.class)) {
            if (b.getText().toString().equalsIgnoreCase(d.getContext().getString(android.R.string.ok))) b.performClick();
        }
        Phone.settle(100);
    }

    /** A one-off schedule between two picked dates and times: an end before the start is refused; saved as epoch times and listed. */
    @Test
    public void createsAOneOffSchedule() throws Exception {
        OwnerToolHelpers.addNewVehicle(PLATE);
        Phone.signIn();
        ParkingSchedulerActivity a = Robolectric.buildActivity(ParkingSchedulerActivity.class).setup().get();
        list(a);
        a.findViewById(R.id.createbtn).performClick();
        CreateSchedulerDialog d = (CreateSchedulerDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.label)).setText("Service day");
        d.findViewById(R.id.vehiclelist).performClick();
        RecyclerView vehicles = ShadowDialog.getLatestDialog().findViewById(R.id.vehiclerecyclerView);
        vehicles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        vehicles.layout(0, 0, 1080, 2000);
        ((Adapter_Vehiclelist.OriginalViewHolder) vehicles.findViewHolderForAdapterPosition(0)).lyt_parent.performClick();
        d.findViewById(R.id.normal).performClick();

        // The day is tomorrow in India time, so both picked times lie in the future and are turned
        // into epoch seconds in that zone.
        java.time.ZoneId india = java.time.ZoneId.of("Asia/Kolkata");
        java.time.LocalDate day = java.time.LocalDate.now(india).plusDays(1);
        // 18:00 to 9:30 on the same day puts the end before the start, which is refused with the
        // message checked below.
        pickDate(d.findViewById(R.id.startdate_pick), day, 18, 0);
        pickDate(d.findViewById(R.id.enddate_pick), day, 9, 30);
        d.findViewById(R.id.savebtn).performClick();
        assertEquals("Start date should be smaller than end date", ((TextView) d.findViewById(R.id.dateserrortext)).getText().toString());

        pickDate(d.findViewById(R.id.startdate_pick), day, 9, 30);
        pickDate(d.findViewById(R.id.enddate_pick), day, 18, 0);
        // The expected stored values are epoch seconds for 9:30 and 18:00 India time on that day.
        // SimpleDateFormat takes milliseconds, hence × 1000, and formats in the JVM's default time
        // zone.
        long start = day.atTime(9, 30).atZone(india).toEpochSecond();
        long end = day.atTime(18, 0).atZone(india).toEpochSecond();
        java.text.SimpleDateFormat label = new java.text.SimpleDateFormat("dd MMM hh:mma", java.util.Locale.ENGLISH);
        assertEquals(label.format(start * 1000), ((TextView) d.findViewById(R.id.startdate)).getText().toString());
        d.findViewById(R.id.savebtn).performClick();
        Phone.waitFor(() -> !d.isShowing(), 10000);
        JsonObject saved = schedule(d.temparray.getId());
        assertNotNull(saved);
        // A one-off schedule is stored with loop 0 and no days.
        assertEquals(0, saved.get("loop").getAsInt());
        assertEquals(start, saved.get("starttime").getAsLong());
        assertEquals(end, saved.get("endtime").getAsLong());
        assertEquals(0, saved.getAsJsonArray("days").size());

        RecyclerView list = list(a);
        int i = list.getAdapter().getItemCount() - 1;
        assertEquals("NORMAL", row(list, i).type_text.getText().toString());
        assertEquals(label.format(start * 1000) + "  to  " + label.format(end * 1000), row(list, i).time.getText().toString());
    }

    /** With only suspended vehicles the picker offers none, and a schedule without a vehicle is refused. */
    @Test
    public void aScheduleNeedsAVehicle() throws Exception {
        // No vehicle is added, so the picker has none to offer.
        Phone.signIn();
        ParkingSchedulerActivity a = Robolectric.buildActivity(ParkingSchedulerActivity.class).setup().get();
        list(a);
        a.findViewById(R.id.createbtn).performClick();
        CreateSchedulerDialog d = (CreateSchedulerDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.vehiclelist).performClick();
        RecyclerView vehicles = ShadowDialog.getLatestDialog().findViewById(R.id.vehiclerecyclerView);
        assertEquals(0, vehicles.getAdapter().getItemCount());
        ((EditText) d.findViewById(R.id.label)).setText("Night");
        d.findViewById(R.id.savebtn).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.vehicleserrortext).getVisibility());
        // temparray stays null, which shows that nothing was saved after the vehicle error.
        assertNull(d.temparray);
    }
}
