/*
 * Serializable status event for a parcel: a status, a message, a Location object and a timestamp
 * string, all required to be non-null. Every field has a serializable type, so a whole event can
 * be written out, its Location included.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

@Keep
public final class ParcelEvent implements Serializable {
    private final Location location;
    private final String status;
    private final String status_message;
    /**
     * Kept as raw text that nothing here parses, so any ordering of events by time has to parse
     * this value first.
     */
    private final String status_timestamp;

    /**
     * Location is checked third, after status and status_message and before status_timestamp.
     */
    public ParcelEvent(String status, String status_message, Location location, String status_timestamp) {
        if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        } else if (status_message == null) {
            Intrinsics.checkNotNullParameter(status_message, "status_message");
            throw null;
        } else if (location == null) {
            Intrinsics.checkNotNullParameter(location, "location");
            throw null;
        } else if (status_timestamp != null) {
            this.status = status;
            this.status_message = status_message;
            this.location = location;
            this.status_timestamp = status_timestamp;
        } else {
            Intrinsics.checkNotNullParameter(status_timestamp, "status_timestamp");
            throw null;
        }
    }

    public final Location getLocation() {
        return this.location;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getStatus_message() {
        return this.status_message;
    }

    public final String getStatus_timestamp() {
        return this.status_timestamp;
    }
}
