/*
 * Completes the register request. On a successful reply whose JSON holds a user_id, it saves that
 * id under "user_id" in the shared preferences and passes it to the callback. Every other outcome
 * returns without calling the callback at all, including an error status, a missing id and a
 * network failure.
 */
package com.ixbetia.parceltrack.model;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RegisterCallback implements Callback {
    public final Function1 callback;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String bodyChars;
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        } else if (response == null) {
            Intrinsics.checkNotNullParameter(response, "response");
            throw null;
        } else {
            ResponseBody body = response.body();
            if (body != null) {
                bodyChars = body.string();
            } else {
                bodyChars = null;
            }
            User user = response.isSuccessful() ? new GsonBuilder().create().fromJson(bodyChars, User.class) : null;
            if (user == null || user.getUser_id() == null) {
                return;
            }
            // Saved before the callback, so getStoredUserId already returns the new id inside it.
            ParcelTrackApplication.Companion.getSharedPrefs().putString("user_id", user.getUser_id());
            this.callback.invoke(user.getUser_id());
        }
    }

    /**
     * Network failures are only null-checked here; the callback is not invoked.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        } else if (e == null) {
            Intrinsics.checkNotNullParameter(e, "e");
            throw null;
        }
    }

    public RegisterCallback(Function1 callback) {
        this.callback = callback;
    }
}
