/*
 * Gson wrapper that pairs one TripStats object with the list of TripTracks for a trip, read from
 * the "stats" and "tracks" keys.
 */
package io.carx.CarX.ui.trips;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import io.carx.CarX.ui.RoutePlayback.TripTracks;

public class TripModel2 {
    @SerializedName("stats")
    private TripStats stats;

    @SerializedName("tracks")
    private ArrayList<TripTracks> tracks;

    public void setStats(TripStats stats) {
        this.stats = stats;
    }

    public void setTracks(ArrayList<TripTracks> tracks) {
        this.tracks = tracks;
    }

    public TripStats getStats() {
        return stats;
    }

    public ArrayList<TripTracks> getTracks() {
        return tracks;
    }

}
