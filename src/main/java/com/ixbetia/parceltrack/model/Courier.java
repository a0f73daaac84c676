/*
 * Serializable courier record holding an id, a name, a preferred flag and an array of Tracking
 * entries. The constructor rejects a null id, name or trackings array and stores each value as
 * given.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

@Keep
public final class Courier implements Serializable {
    private final String id;
    private final String name;
    private final boolean preferred;
    private final Tracking[] trackings;

    public Courier(String id, String name, Tracking[] trackings, boolean preferred) {
        if (id == null) {
            Intrinsics.checkNotNullParameter(id, "id");
            throw null;
        } else if (name == null) {
            Intrinsics.checkNotNullParameter(name, "name");
            throw null;
        } else if (trackings != null) {
            this.id = id;
            this.name = name;
            this.preferred = preferred;
            this.trackings = trackings;
        } else {
            Intrinsics.checkNotNullParameter(trackings, "trackings");
            throw null;
        }
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getPreferred() {
        return this.preferred;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes to its elements show in this
     * Courier too. An empty array is allowed.
     */
    public final Tracking[] getTrackings() {
        return this.trackings;
    }
}
