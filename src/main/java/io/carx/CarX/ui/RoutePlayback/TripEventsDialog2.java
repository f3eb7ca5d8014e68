/*
 * Dialog that lists a trip's events in a RecyclerView, scrolled to and highlighting the event
 * whose name matches the given snippet title. Choosing an event moves the map camera to the marker
 * tagged with that event's marker id, opens the marker's info window and closes the dialog.
 */
package io.carx.CarX.ui.RoutePlayback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import io.carx.CarX.R;

import java.util.ArrayList;
import java.util.List;

public class TripEventsDialog2 extends Dialog {

    Dialog dialog;
    Activity ownerActivity;
    Context context;
    GoogleMap map;
    List<Marker> eventMarkerList;
    ArrayList<vehicleEvents> events;
    String sniptitel;
    /**
     * Index of the matched event, counted up in onCreate.
     */
    int snipos =0;

    public TripEventsDialog2(@NonNull Context context, ArrayList<vehicleEvents> eventslist, GoogleMap mapp, List<Marker> eventMarkerList, String sniptitle) {
        super(context);
        this.context=context;
        this.dialog=this;
        this.ownerActivity=getOwnerActivity();
        this.events=eventslist;
        this.map=mapp;
        this.eventMarkerList = eventMarkerList;
        this.sniptitel = sniptitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trip_events_dialog);
        // Maps the "Day Ended" title to "Day End", so it can match an event name, the same name
        // that TripEventsAdapter2 checks.
        if(sniptitel.equals("Day Ended")){
            sniptitel = "Day End";
        }

        RecyclerView recyclerView = dialog.findViewById(R.id.tripEventRecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(ownerActivity));
        // Counts the events before the first name match. For events named Day Start, Stop and Day
        // End with title "Day End", snipos is 2. With no match it ends at events.size(), one past
        // the last row, so no row is highlighted.
        for (vehicleEvents event : events){
            if(sniptitel.equals(event.getEventname())){
                break;
            }
            snipos++;
        }
        recyclerView.scrollToPosition(snipos);


        TripEventsAdapter2 adapter = new TripEventsAdapter2(context, events, event -> {
            String markerId = event.getMarkerId();
            // Marker tags are compared by calling equals on the event's marker id, so getMarkerId
            // must not be null. The first matching marker wins and the camera zooms to level 18 on
            // it. With no match, the dialog simply closes.
            for (Marker marker : eventMarkerList) {
                if (markerId.equals(marker.getTag())) {
                    LatLng markerPosition = marker.getPosition();
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 18));
                    marker.showInfoWindow();
                    break; // Stop searching since the matching marker is found.
                }
            }
            dialog.dismiss();
        });
        adapter.setSelectedPosition(snipos);
        recyclerView.setAdapter(adapter);




    }
}
