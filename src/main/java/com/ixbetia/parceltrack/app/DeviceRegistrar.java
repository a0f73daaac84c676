/*
 * Registers this device with the backend: invoke posts a JSON body naming the platform to the
 * devices endpoint for the stored user id, and DeviceRegistrationCallback receives the
 * asynchronous response. The application passes the shared INSTANCE to User.Companion.register
 * when no user id is stored.
 */
package com.ixbetia.parceltrack.app;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.fragments.LoginFragment;
import com.ixbetia.parceltrack.model.User;

import core.parcel.tracker.device.DeviceRegisteredListener;
import core.parcel.tracker.network.DeviceRegistrationCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class DeviceRegistrar extends Lambda<Unit> implements Function1<String, Unit> {
    public static final DeviceRegistrar INSTANCE = new DeviceRegistrar();

    public DeviceRegistrar() {
        super(1);
    }

    @Override
    public Unit invoke(String registeredUserId) {
        try {
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonObject = new JSONObject().put("platform", "android");
            RequestBody requestBody = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());
            // The user_id query value is read from storage at call time, not taken from the invoke
            // argument.
            String userId = User.Companion.getStoredUserId();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiHost.base() + "/api/v3/devices?user_id=" + userId);
            requestBuilder.post(requestBody);
            // enqueue returns at once, so invoke finishes before the server answers.
            FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new DeviceRegistrationCallback(DeviceRegisteredListener.INSTANCE));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw only satisfies the compiler, and the original
            // throwable propagates unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
