/*
 * Immutable serializable address value whose constructor refuses a null name or a null location;
 * @Keep keeps the class and its members through code shrinking.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

@Keep
public final class Address implements Serializable {
    private final String name;

    public Address(String name, Location location) {
        // checkNotNullParameter throws on the null argument, so the throw null after it is never
        // reached.
        if (name == null) {
            Intrinsics.checkNotNullParameter(name, "name");
            throw null;
        } else if (location != null) {
            this.name = name;
        } else {
            Intrinsics.checkNotNullParameter(location, "location");
            throw null;
        }
    }

    public final String getName() {
        return this.name;
    }
}
