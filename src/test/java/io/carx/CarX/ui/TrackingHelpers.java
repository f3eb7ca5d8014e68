/*
 * Gives the tracking and vehicle tests two shortcuts. post sends a form straight to FleetServer on
 * the local port and parses the reply, so a test can compare a screen with the server's own
 * answer. map fetches the GoogleMap that a map fragment delivers. Both block the calling thread
 * until their result is in.
 */
package io.carx.CarX.ui;


import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import io.carx.CarX.Phone;
import standin.server.FleetServer;

/**
 * Test helpers of the live tracking and vehicle screens: the map and the server's answers.
 */
public final class TrackingHelpers {

    private TrackingHelpers() {
    }

    /** Posts a form to the stand-in server as the app would and returns its JSON answer. */
    public static JsonElement post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come in key and value pairs; an odd count makes the last key read past the end
        // of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            // Keys and values are URL-encoded as UTF-8 and joined with '&', as in a form body.
            form.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + FleetServer.PORT + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Every call sends the same fixed session token.
        c.setRequestProperty("authorization", "tok-asha-1");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Opening the input stream sends the request. An error status throws an IOException
        // instead of returning JSON.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    /** The GoogleMap the stand-in fragment with this id hands to its callbacks. */
    public static GoogleMap map(FragmentActivity activity, int fragmentId) throws InterruptedException {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        fragment.getMapAsync(map::set);
        // The result of waitFor is ignored, so this returns null if no callback arrives within
        // 2000 ms.
        Phone.waitFor(() -> map.get() != null, 2000);
        return map.get();
    }

}
