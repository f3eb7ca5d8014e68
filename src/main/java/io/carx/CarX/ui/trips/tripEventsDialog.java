/*
 * Shows a trip's vehicle events in a list and links them to markers on a map the caller already
 * owns. The list is scrolled to, and highlights, the first event whose name matches the given
 * snippet title. Tapping an event looks for the marker whose tag equals that event's marker id. If
 * it finds one, it zooms the shared map to that marker, opens its info window, and then closes the
 * dialog either way.
 */
package io.carx.CarX.ui.trips;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.List;

public class tripEventsDialog extends Dialog {
    Activity ownerActivity;
    ArrayList<vehicleEvents> events;
    GoogleMap map;
    List<Marker> eventMarkerList;
    Context context;
    Dialog dialog;
    String sniptitel;
    int snipos = 0;

    public tripEventsDialog(Context context, ArrayList<vehicleEvents> events, GoogleMap map, List<Marker> eventMarkerList, String sniptitel) {
        super(context);
        this.context = context;
        dialog = this;
        // The owner activity is read once here and later used as the context for the list's layout
        // manager.
        ownerActivity = getOwnerActivity();
        this.events = events;
        this.map = map;
        this.eventMarkerList = eventMarkerList;
        this.sniptitel = sniptitel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trip_events_dialog);
        // Turns the snippet title "Day Ended" into "Day End" so it can equal an event name in the
        // loop below.
        if (sniptitel.equals("Day Ended"))
            sniptitel = "Day End";

        RecyclerView tripEventRecycle = dialog.findViewById(R.id.tripEventRecycle);
        tripEventRecycle.setLayoutManager(new LinearLayoutManager(ownerActivity));

        // position of the first event whose name matches the selected snippet title
        int count = 0;
        // Counts the events before the first name match. For names [Start, Stop, Day End] and the
        // title "Day Ended", the count is 2. If no event matches, the count ends at events.size().
        for (vehicleEvents event : events) {
            if (!sniptitel.equals(event.getEventname())) {
                count += 1;
            } else
                break;
        }
        snipos = count;

        tripEventRecycle.scrollToPosition(count);


        // The click callback gets the tapped event and does a linear search of the caller's marker
        // list for the matching tag.
        TripEventsAdapter tripEventsAdapter = new TripEventsAdapter(context, events, event -> {
            for (Marker marker : eventMarkerList) {

                if (event.getMarkerId().equals(marker.getTag())) {
                    LatLng latLng = marker.getPosition();

                    // Zoom level 18 is passed together with the marker's position, so the camera
                    // moves and zooms in one animation.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));

                    marker.showInfoWindow();
                    break;
                }
            }
            // Runs whether or not a marker was found, so a tap always closes the dialog.
            dialog.dismiss();

        });
        // Gives the adapter the same index the list was scrolled to, so the matched event is the
        // one highlighted.
        tripEventsAdapter.setSelectedPosition(count);
        tripEventRecycle.setAdapter(tripEventsAdapter);

    }
}
