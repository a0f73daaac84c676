/*
 * Completes a user fetch. On a successful HTTP reply it parses the JSON body into a User with
 * Gson, makes it the application's active user, tags Crashlytics with the requested id and reports
 * true. An error status, a missing or empty body, or a network failure reports false. The userId
 * field is the id the request was made for, not one read from the reply.
 */
package com.ixbetia.parceltrack.model;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FetchUserCallback implements Callback {
    public final String userId;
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
                // string() reads the whole body and closes it, so the body can be read only once.
                bodyChars = body.string();
            } else {
                bodyChars = null;
            }
            // Gson fills the fields by name. Because User has no no-arg constructor, Gson
            // allocates it without running the constructor, so the null checks there do not guard
            // parsed users.
            User user = response.isSuccessful() ? new GsonBuilder().create().fromJson(bodyChars, User.class) : null;
            if (user == null) {
                this.callback.invoke(Boolean.FALSE);
                return;
            }
            Intrinsics.checkNotNullExpressionValue(user, "user");
            // activeUser is set before the callback fires, so the caller can read it in its true
            // branch.
            ParcelTrackApplication.activeUser = user;

            // Records the user id in Crashlytics.
            FirebaseCrashlytics.getInstance().setUserId(this.userId);

            this.callback.invoke(Boolean.TRUE);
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
            this.callback.invoke(Boolean.FALSE);
        }
    }

    public FetchUserCallback(String userId, Function1 callback) {
        this.userId = userId;
        this.callback = callback;
    }
}
