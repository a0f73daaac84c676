/*
 * Handles the reply to the device-deletion request, then restores or recreates the app's user
 * before reporting back through the Function1 passed to the constructor. Any HTTP reply counts as
 * done. If a "restore_user_id" is stored, it becomes "user_id" again, that user is fetched and the
 * device is linked to it. Otherwise a fresh user is registered and then fetched. A network failure
 * reports false. OkHttp runs these methods on its own thread, so the callback is invoked on that
 * thread too.
 */
package com.ixbetia.parceltrack.model;

import app.common.core.model.RegisteredUserLoadedCallback;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class DeleteDeviceCallback implements Callback {
    public final Function1 callback;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        } else if (response == null) {
            Intrinsics.checkNotNullParameter(response, "response");
            throw null;
        } else {
            // The body is never read, so the response is closed at once to release its connection.
            // A non-success status takes the same path as success.
            response.close();
            final String restoreUserId = ParcelTrackApplication.Companion.getSharedPrefs().getString("restore_user_id");
            if (restoreUserId != null) {
                // Written back before the fetch, so getStoredUserId and any later request already
                // see the restored id.
                ParcelTrackApplication.Companion.getSharedPrefs().putString("user_id", restoreUserId);

                class RestoreUserCallback extends Lambda implements Function1 {

                    @Override
                    public Object invoke(Object loaded) {
                        ((Boolean) loaded).booleanValue();

                        // The fetch result is unboxed but never consulted. The device is linked
                        // and true is reported whether or not the fetch succeeded.
                        Device.Companion.linkUser(restoreUserId);

                        callback.invoke(true);

                        return Unit.INSTANCE;
                    }

                    RestoreUserCallback() {
                        super(1);
                    }
                }

                User.Companion.fetchUser(restoreUserId, new RestoreUserCallback());
                return;
            }

            // With no stored restore id, a new user is registered. register calls back only once
            // the server returns a user_id, which RegisterCallback has already saved as "user_id".
            class UserIdLookupCallback extends Lambda implements Function1 {

                @Override
                public Object invoke(Object id) {
                    String userId = (String) id;

                    if (userId == null) {
                        Intrinsics.checkNotNullParameter(userId, "userId");
                        throw null;
                    }

                    User.Companion.fetchUser(userId, new RegisteredUserLoadedCallback(callback, userId));

                    return Unit.INSTANCE;
                }

                UserIdLookupCallback() {
                    super(1);
                }
            }

            User.Companion.register(new UserIdLookupCallback());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        } else if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        } else {
            // Only network-level failures reach here. They report false and leave the stored ids
            // unchanged.
            this.callback.invoke(Boolean.FALSE);
        }
    }

    public DeleteDeviceCallback(Function1 callback) {
        this.callback = callback;
    }
}
