package com.google.android.libraries.places.api.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Places SDK's Place: a chosen place with the four fields the app asks
 * for (id, name, address, position). Built with Place.builder(), so a host or test can hand one
 * to AutocompleteSupportFragment.
 */
public final class Place {

    /** The place fields the app requests from the autocomplete widget. */
    public enum Field {
        ID,
        NAME,
        ADDRESS,
        LAT_LNG
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    private Place(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.address = builder.address;
        this.latLng = builder.latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }

    public static final class Builder {

        private String id;
        private String name;
        private String address;
        private LatLng latLng;

        private Builder() {
        }

        public Builder setId(@Nullable String id) {
            this.id = id;
            return this;
        }

        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(@Nullable String address) {
            this.address = address;
            return this;
        }

        public Builder setLatLng(@Nullable LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
