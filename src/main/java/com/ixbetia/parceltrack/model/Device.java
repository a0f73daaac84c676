/*
 * Holds a device record and, through the static Companion, sends device updates to the API host.
 * updatePushToken and linkUser each build a PUT to /api/v3/devices/{device id}/... with a user_id
 * query, taking the device id from getDeviceId, which reads shared preferences. Each request is
 * enqueued asynchronously through Firebase Performance's OkHttp wrapper. The callbacks run later
 * on OkHttp's worker thread: PushTokenCallback drains the body and stores the token only on a
 * successful status, while LinkUserCallback only drains the body. The Device data fields are not
 * used by these calls.
 */
package com.ixbetia.parceltrack.model;

import com.ixbetia.parceltrack.app.ApiHost;
import androidx.annotation.Keep;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.fragments.LoginFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.io.IOException;

@Keep
public final class Device {
    /**
     * Shared instance that holds no state; its constructor ignores the marker argument, so null is
     * passed.
     */
    public static final DeviceApi Companion = new DeviceApi(null);
    private final String added_timestamp;
    private final String app_version;
    private final String identifier;
    private final String last_seen;
    private final String platform;
    private final DevicePushSettings push_settings;
    private final String token;

    public static final class DeviceApi {

        /* Closes the response after the device was linked to a user. */
        public static final class LinkUserCallback implements Callback {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call == null) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    throw null;
                } else if (response == null) {
                    Intrinsics.checkNotNullParameter(response, "response");
                    throw null;
                } else {
                    ResponseBody body = response.body();
                    // The body can be null; when present, string() reads it to the end and closes
                    // it, which releases the connection.
                    if (body != null) {
                        body.string();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Apart from the null checks this does nothing, so a failed link request is
                // neither retried nor reported.
                if (call == null) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    throw null;
                } else if (e != null) {
                } else {
                    Intrinsics.checkNotNullParameter(e, "e");
                    throw null;
                }
            }
        }

        public DeviceApi(DefaultConstructorMarker marker) {
        }

        /**
         * Sends {"devicetoken": pushToken} and returns at once; the token reaches shared
         * preferences only later, and only if the server answers with a 2xx status. A null
         * pushToken makes org.json drop the key, so the body becomes {}.
         */
        public final void updatePushToken(String pushToken) {
            // JSONObject.put declares the checked JSONException, which this method does not
            // declare; the catch passes it, and any other throwable, on unchanged through rethrow.
            try {
                // A new client for each call, so its connection pool and dispatcher are not shared
                // with other requests made here.
                OkHttpClient client = new OkHttpClient();
                JSONObject jsonObject = new JSONObject().put("devicetoken", pushToken);
                String json = jsonObject.toString();
                Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
                String deviceId = getDeviceId();
                String userId = User.Companion.getStoredUserId();
                Request.Builder builder = new Request.Builder();
                // Example: base B, device id d1 and user id u7 give
                // B/api/v3/devices/d1/token?user_id=u7.
                builder.url(ApiHost.base() + "/api/v3/devices/" + deviceId + "/token" + ("?user_id=" + userId));
                builder.put(RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, json));
                // Enqueue runs the call on OkHttp's background dispatcher; the callback receives
                // the token so it can save it when the response arrives.
                FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()), new PushTokenCallback(pushToken));
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        /**
         * Sends a PUT to the device's /user path with the user id in the query, and does not check
         * the result, because LinkUserCallback only drains the body. A null userId fails before
         * any request is built.
         */
        public final void linkUser(String userId) {
            if (userId != null) {
                OkHttpClient client = new OkHttpClient();
                String deviceId = getDeviceId();
                Request.Builder builder = new Request.Builder();
                builder.url(ApiHost.base() + "/api/v3/devices/" + deviceId + "/user" + ("?user_id=" + userId));
                // All data goes in the URL; the body is an empty string, because OkHttp requires a
                // body object for PUT.
                builder.put(RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, ""));
                FirebasePerfOkHttpClient.enqueue(client.newCall(builder.build()), new LinkUserCallback());
                return;
            }
            Intrinsics.checkNotNullParameter(userId, "userId");
            throw null;
        }

        public final String getDeviceId() {
            return ParcelTrackApplication.Companion.getSharedPrefs().getString("device_id");
        }

        /* Throws a checked exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // Erasure removes the cast to T, so the original throwable is thrown as is, and the
            // compiler, which infers an unchecked T, asks for no throws clause. The
            // RuntimeException return type lets callers write throw rethrow(th), so the compiler
            // sees that branch end.
            throw (T) thrown;
        }

        /* Stores the push token once the server has accepted it. */
        public static final class PushTokenCallback implements Callback {
            public final String pushToken;

            public PushTokenCallback(String pushToken) {
                this.pushToken = pushToken;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call == null) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    throw null;
                } else if (response == null) {
                    Intrinsics.checkNotNullParameter(response, "response");
                    throw null;
                } else {
                    ResponseBody body = response.body();
                    if (body != null) {
                        body.string();
                    }
                    // OkHttp calls onResponse for any HTTP status, errors included, so the token
                    // is stored only when the server accepted it.
                    if (response.isSuccessful()) {
                        ParcelTrackApplication.Companion.getSharedPrefs().putString("push_token", this.pushToken);
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Ignores the failure, so the previously stored push_token stays unchanged and
                // nothing schedules another attempt.
                if (call == null) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    throw null;
                } else if (e != null) {
                } else {
                    Intrinsics.checkNotNullParameter(e, "e");
                    throw null;
                }
            }
        }
    }

    /**
     * Every argument is an object, and each is null-checked in parameter order; the first null one
     * is reported and no field is set.
     */
    public Device(String identifier, String platform, String added_timestamp, String last_seen, String token, DevicePushSettings push_settings, String app_version) {
        if (identifier == null) {
            Intrinsics.checkNotNullParameter(identifier, "identifier");
            throw null;
        } else if (platform == null) {
            Intrinsics.checkNotNullParameter(platform, "platform");
            throw null;
        } else if (added_timestamp == null) {
            Intrinsics.checkNotNullParameter(added_timestamp, "added_timestamp");
            throw null;
        } else if (last_seen == null) {
            Intrinsics.checkNotNullParameter(last_seen, "last_seen");
            throw null;
        } else if (token == null) {
            Intrinsics.checkNotNullParameter(token, "token");
            throw null;
        } else if (push_settings == null) {
            Intrinsics.checkNotNullParameter(push_settings, "push_settings");
            throw null;
        } else if (app_version != null) {
            this.identifier = identifier;
            this.platform = platform;
            this.added_timestamp = added_timestamp;
            this.last_seen = last_seen;
            this.token = token;
            this.push_settings = push_settings;
            this.app_version = app_version;
        } else {
            Intrinsics.checkNotNullParameter(app_version, "app_version");
            throw null;
        }
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getApp_version() {
        return this.app_version;
    }

    public final String getAdded_timestamp() {
        return this.added_timestamp;
    }

    public final String getLast_seen() {
        return this.last_seen;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final String getToken() {
        return this.token;
    }

    public final DevicePushSettings getPush_settings() {
        return this.push_settings;
    }
}
