/*
 * One push setting as an int value plus an is_locked flag; both are primitives, so the constructor
 * needs no null checks and accepts any int.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

@Keep
public final class PushSetting {
    private final boolean is_locked;
    private final int value;

    public PushSetting(int value, boolean is_locked) {
        this.value = value;
        this.is_locked = is_locked;
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean is_locked() {
        return this.is_locked;
    }
}
