/*
 * Pairs a courier id with an array of regex strings. Both must be non-null, and the array is
 * stored and returned as the same reference.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class CourierRegexes {
    private final String courier_id;
    private final String[] regex;

    /**
     * Only the array reference is null-checked, so an empty array or null entries inside it pass.
     */
    public CourierRegexes(String courier_id, String[] regex) {
        if (courier_id == null) {
            Intrinsics.checkNotNullParameter(courier_id, "courier_id");
            throw null;
        } else if (regex != null) {
            this.courier_id = courier_id;
            this.regex = regex;
        } else {
            Intrinsics.checkNotNullParameter(regex, "regex");
            throw null;
        }
    }

    public final String[] getRegex() {
        return this.regex;
    }

    public final String getCourier_id() {
        return this.courier_id;
    }
}
