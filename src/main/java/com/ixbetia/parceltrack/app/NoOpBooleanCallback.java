/*
 * Result callback for User.Companion.fetchUser at startup that ignores the outcome.
 */
package com.ixbetia.parceltrack.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoOpBooleanCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public static final NoOpBooleanCallback INSTANCE = new NoOpBooleanCallback();

    public NoOpBooleanCallback() {
        super(1);
    }

    @Override
    public Unit invoke(Boolean loaded) {
        // Unboxing throws NullPointerException on a null argument; otherwise the value is
        // discarded.
        loaded.booleanValue();
        return Unit.INSTANCE;
    }
}
