/*
 * A one-argument function object that, when invoked with whether the user loaded, first links this
 * device to the stored user id and then forwards that flag unchanged to the wrapped callback.
 */
package app.common.core.model;

import com.ixbetia.parceltrack.model.Device;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** After a logout or login: once the user is loaded, links this device to it and reports back. */
public final class RegisteredUserLoadedCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    private final Function1<? super Boolean, Unit> callback;
    private final String userId;

    public RegisteredUserLoadedCallback(Function1<? super Boolean, Unit> callback, String userId) {
        super(1);
        this.callback = callback;
        this.userId = userId;
    }

    @Override
    public Unit invoke(Boolean loaded) {
        // The link happens whatever the flag is, even when loading reports false, and always
        // before the caller is told.
        Device.Companion.linkUser(userId);
        callback.invoke(loaded);
        return Unit.INSTANCE;
    }
}
