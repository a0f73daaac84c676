/*
 * Parses the device-registration answer with Gson into a Device and passes its identifier to the
 * listener. This runs on OkHttp's callback thread, so the listener must not touch views.
 */
package core.parcel.tracker.network;

import com.google.gson.GsonBuilder;
import com.ixbetia.parceltrack.model.Device;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Reads the registered device from the answer to POST devices and hands its id to the listener. */
public final class DeviceRegistrationCallback implements Callback {
    public final Function1<String, Unit> listener;

    public DeviceRegistrationCallback(Function1<String, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // On an error status the listener never runs, so no device id is stored.
        if (!response.isSuccessful()) {
            return;
        }
        Device device = new GsonBuilder().create().fromJson(response.body().string(), Device.class);
        listener.invoke(device.getIdentifier());
    }

    /**
     * Network failures are dropped too, and nothing is retried here.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }
}
