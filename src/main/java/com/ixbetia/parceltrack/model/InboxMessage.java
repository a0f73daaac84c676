/*
 * Serializable record of one inbox message with its identifier, source, sender, subject, timestamp
 * and status, plus the Parcel entries it carries. The constructor rejects a null for any of its
 * seven arguments, checking them in parameter order. The getters return the stored values
 * unchanged.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

@Keep
public final class InboxMessage implements Serializable {
    private final String identifier;
    /**
     * Stored and returned as the same array; Java serialization of a message succeeds only if
     * every Parcel element is itself serializable.
     */
    private final Parcel[] parcels;
    private final String sender;
    private final String source;
    /**
     * Plain text with no set of allowed values checked here; the same holds for timestamp, which
     * is not parsed.
     */
    private final String status;
    private final String subject;
    private final String timestamp;

    /**
     * Parameter order differs from field order: source comes before sender, and timestamp before
     * status.
     */
    public InboxMessage(String identifier, String source, String sender, String subject, String timestamp, String status, Parcel[] parcels) {
        if (identifier == null) {
            Intrinsics.checkNotNullParameter(identifier, "identifier");
            throw null;
        } else if (source == null) {
            Intrinsics.checkNotNullParameter(source, "source");
            throw null;
        } else if (sender == null) {
            Intrinsics.checkNotNullParameter(sender, "sender");
            throw null;
        } else if (subject == null) {
            Intrinsics.checkNotNullParameter(subject, "subject");
            throw null;
        } else if (timestamp == null) {
            Intrinsics.checkNotNullParameter(timestamp, "timestamp");
            throw null;
        } else if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        } else if (parcels != null) {
            this.identifier = identifier;
            this.source = source;
            this.sender = sender;
            this.subject = subject;
            this.timestamp = timestamp;
            this.status = status;
            this.parcels = parcels;
        } else {
            Intrinsics.checkNotNullParameter(parcels, "parcels");
            throw null;
        }
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getSource() {
        return this.source;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final String getSender() {
        return this.sender;
    }

    public final Parcel[] getParcels() {
        return this.parcels;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getSubject() {
        return this.subject;
    }
}
