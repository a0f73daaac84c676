/*
 * One tracking entry of five required strings, with location stored as plain text rather than as a
 * Location object as in ParcelEvent. The constructor checks tracking_id, status, status_message,
 * timestamp and location in that order and assigns nothing until all five are present.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class Tracking {
    /**
     * A single string, so address parts such as city or zip are not kept separately.
     */
    private final String location;
    private final String status;
    private final String status_message;
    /**
     * Raw text that is not parsed or compared here; an empty string is accepted.
     */
    private final String timestamp;
    private final String tracking_id;

    /**
     * Parameter order differs from field order: location is the last argument but the first field.
     */
    public Tracking(String tracking_id, String status, String status_message, String timestamp, String location) {
        if (tracking_id == null) {
            Intrinsics.checkNotNullParameter(tracking_id, "tracking_id");
            throw null;
        } else if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        } else if (status_message == null) {
            Intrinsics.checkNotNullParameter(status_message, "status_message");
            throw null;
        } else if (timestamp == null) {
            Intrinsics.checkNotNullParameter(timestamp, "timestamp");
            throw null;
        } else if (location != null) {
            this.tracking_id = tracking_id;
            this.status = status;
            this.status_message = status_message;
            this.timestamp = timestamp;
            this.location = location;
        } else {
            Intrinsics.checkNotNullParameter(location, "location");
            throw null;
        }
    }

    public final String getTracking_id() {
        return this.tracking_id;
    }

    public final String getStatus_message() {
        return this.status_message;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final String getLocation() {
        return this.location;
    }

    public final String getStatus() {
        return this.status;
    }
}
