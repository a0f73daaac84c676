/*
 * Serializable postal location made of five required strings. ParcelEvent stores one in a field,
 * so Location must be serializable for a ParcelEvent to serialize.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

@Keep
public final class Location implements Serializable {
    private final String address;
    private final String city;
    /**
     * Free text; nothing here checks it against a list of country codes or names.
     */
    private final String country;
    private final String state;
    private final String zip;

    /**
     * Checks run in the order address, city, state, zip, country, and the first null is reported.
     * Empty strings pass, so a location with only a country is valid when the other four are empty
     * text.
     */
    public Location(String address, String city, String state, String zip, String country) {
        if (address == null) {
            Intrinsics.checkNotNullParameter(address, "address");
            throw null;
        } else if (city == null) {
            Intrinsics.checkNotNullParameter(city, "city");
            throw null;
        } else if (state == null) {
            Intrinsics.checkNotNullParameter(state, "state");
            throw null;
        } else if (zip == null) {
            Intrinsics.checkNotNullParameter(zip, "zip");
            throw null;
        } else if (country != null) {
            this.address = address;
            this.city = city;
            this.state = state;
            this.zip = zip;
            this.country = country;
        } else {
            Intrinsics.checkNotNullParameter(country, "country");
            throw null;
        }
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getState() {
        return this.state;
    }

    public final String getZip() {
        return this.zip;
    }

    public final String getCountry() {
        return this.country;
    }
}
