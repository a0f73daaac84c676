/*
 * A Kotlin function object written in Java, so it fits wherever a Kotlin (String) -> Unit is
 * expected, such as DeviceRegistrationCallback's listener. INSTANCE is one shared, stateless
 * instance.
 */
package core.parcel.tracker.device;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Stores the id of the device that the server registered. */
public final class DeviceRegisteredListener extends Lambda<Unit> implements Function1<String, Unit> {
    public static final DeviceRegisteredListener INSTANCE = new DeviceRegisteredListener();

    public DeviceRegisteredListener() {
        // 1 is the function's arity, which Kotlin's Lambda base class takes.
        super(1);
    }

    @Override
    public Unit invoke(String deviceId) {
        // Stored under device_id, the key that AppTestCase.awaitRegistration waits on.
        ParcelTrackApplication.Companion.getSharedPrefs().putString("device_id", deviceId);
        return Unit.INSTANCE;
    }
}
