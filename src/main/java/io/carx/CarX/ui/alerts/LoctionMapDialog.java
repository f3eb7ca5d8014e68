/*
 * Shows one position in a dialog: a map with a marker and a pinned camera target, plus a text line
 * filled with the reverse-geocoded address. onCreate sets up the map and starts a worker thread
 * that geocodes the position and posts the result back to the text view. Tapping the close control
 * dismisses the dialog.
 */
package io.carx.CarX.ui.alerts;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import io.carx.CarX.R;

import java.util.List;
import java.util.Locale;

public class LoctionMapDialog extends Dialog implements View.OnClickListener {


    public LoctionMapDialog(Context context, LatLng latLng) {
        super(context);
        this.c = context;
        // The position is fixed at construction and shared by the map callback and the geocoding
        // thread.
        location = latLng;
    }

    public Dialog d;

    public Context c;
    private final LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_map_dialog);

        MapsInitializer.initialize(c);

        MapView mapView = findViewById(R.id.location_map);
        // The map view receives the dialog's saved state and is started here, since a MapView
        // draws nothing until its own lifecycle methods are called.
        mapView.onCreate(onSaveInstanceState());
        mapView.onStart();
        mapView.getMapAsync(googleMap -> {
            // Bounds built from a single point pin the camera target to that position, so the user
            // can zoom but not pan away from it.
            googleMap.setLatLngBoundsForCameraTarget(new LatLngBounds.Builder().include(location).build());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
            // Zooms to level 16 over 2000 milliseconds, after the camera has been placed without
            // animation.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(16.0f), 2000, null);
            googleMap.addMarker(new MarkerOptions()
                    .position(location)
                    .title("your vehicle"));
        });


        TextView text = findViewById(R.id.location_text);
        // The geocoder lookup runs on a background thread and posts its result to the view.
        new Thread(() -> {
            String address = getCompleteAddressString(location.latitude, location.longitude);
            text.post(() -> text.setText(address));
        }).start();

        MaterialRippleLayout close = findViewById(R.id.closebtn);

        close.setOnClickListener(this);

    }


    /**
     * Asks Geocoder for at most one result and joins every address line of it, each followed by a
     * newline. Any exception, including an empty result list where get(0) throws, is caught and
     * the default message is returned. The lookup can block, which is why onCreate runs it off the
     * main thread.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "No Address Available!";
        Geocoder geocoder = new Geocoder(c, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MM", "Canont get Address!");
        }
        return strAdd;
    }


    public void setOnDismissListener() {
    }

    /**
     * Registered only on the close control, so any click reaching here dismisses the dialog.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

}
