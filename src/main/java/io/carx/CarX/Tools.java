/*
 * Network-check and reverse-geocoding helpers used from activities. Every address path goes
 * through lookUp, which joins the Geocoder's address lines or returns null, and through
 * coordinates, which formats the fallback. Of the three public look-ups, the first blocks the
 * caller and the second runs on a new thread and posts the text to the UI thread. The third
 * returns coordinates at once and uses the view's tag to guard the late result.
 */
package io.carx.CarX;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the network check and the address look-ups.
 * An address that cannot be found is shown as its coordinates, e.g. "18.52040, 73.85670".
 */
public class Tools {

    /**
     * Returns whether the device has a connected network. When it has none, the NoConnection
     * dialog is shown on the given activity.
     */
    public static boolean getInternetState(Activity activity) {
        boolean connected = false;
        try {
            // Any exception during the check leaves connected false, so the device is treated as
            // offline and the dialog appears.
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A dialog shown on a finishing activity has no valid window, so it is skipped then, while
        // false is still returned.
        if (!connected && !activity.isFinishing()) {
            NoConnection noConnection = new NoConnection(activity);
            noConnection.show();
        }
        return connected;
    }

    /** Chat time label of a time in milliseconds, e.g. "05:30 PM". */
    public static String getFormattedTimeEvent(long time) {
        // "hh" is the 12-hour clock and "a" the AM/PM marker, shown in the device's time zone. The
        // English locale keeps the marker as AM or PM.
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(new Date(time));
    }

    /** Looks the address up at once and returns it; the coordinates when none is found. */
    public static String getCompleteAddressString(Activity activity, double latitude, double longitude) {
        // The Geocoder call blocks here, so call this off the main thread;
        // getCompleteAddressString2 does so.
        String address = lookUp(activity, latitude, longitude);
        return address != null ? address : coordinates(latitude, longitude);
    }

    /** Looks the address up in the background and writes it (or the coordinates) into the view. */
    public static void getCompleteAddressString2(Activity activity, double latitude, double longitude, TextView textView) {
        new Thread(() -> {
            String address = getCompleteAddressString(activity, latitude, longitude);
            activity.runOnUiThread(() -> textView.setText(address));
        }).start();
    }

    /**
     * Returns the coordinates at once, for the caller to show, and writes the address into the
     * view when the background look-up finds one (unless the view was given other coordinates
     * meanwhile, as a recycled list row is).
     */
    public static String newGetCompleteAddressString(Activity activity, double latitude, double longitude, TextView textView) {
        final String coords = coordinates(latitude, longitude);
        // The tag records which coordinates the view currently stands for. A row bound to 18.5204,
        // 73.8567 gets the tag "18.52040, 73.85670". If the row is rebound before the look-up
        // ends, the tag differs and the late address is dropped.
        textView.setTag(coords);
        new Thread(() -> {
            String address = lookUp(activity, latitude, longitude);
            if (address != null) {
                activity.runOnUiThread(() -> {
                    if (coords.equals(textView.getTag())) {
                        textView.setText(address);
                    }
                });
            }
        }).start();
        return coords;
    }

    /**
     * Returns the first result's address lines joined by ", ". It returns null when there is no
     * result, when the result has no lines, or when the look-up throws, for example without a
     * network.
     */
    private static String lookUp(Activity activity, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returned = addresses.get(0);
                StringBuilder text = new StringBuilder();
                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop does not
                // run and text stays empty.
                for (int i = 0; i <= returned.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        text.append(", ");
                    }
                    text.append(returned.getAddressLine(i));
                }
                if (text.length() > 0) {
                    return text.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String coordinates(double latitude, double longitude) {
        // The English locale keeps the decimal separator a dot in every device locale, and five
        // decimals turn 18.5204 into "18.52040".
        return String.format(Locale.ENGLISH, "%.5f, %.5f", latitude, longitude);
    }
}
