package com.ixbetia.parceltrack.model;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import e.b.b.c_2;
import e.b.b.i.d.j.a1;
import e.b.b.i.d.j.m;
import e.b.b.i.d.j.t;
import e.b.c.l_2;

import i.o.a.b;
import i.o.b.d_2;

import java.io.IOException;
import java.util.Objects;

import k.f_2;
import k.g_2;
import k.h0;
import k.j0;

public final class FetchUserCallback implements g_2 {
    public final String userId;
    public final b callback;

    @Override
    public void a(f_2 call, h0 response) {
        String bodyChars;
        if (call == null) {
            d_2.f("call");
            throw null;
        } else if (response == null) {
            d_2.f("response");
            throw null;
        } else {
            j0 body = response.j;
            if (body != null) {
                bodyChars = body.d();
            } else {
                bodyChars = null;
            }
            User user = new l_2().a().b(bodyChars, User.class);
            ParcelTrackApplication.Companion companion = ParcelTrackApplication.Companion;
            d_2.b(user, "user");
            String storedUserId = this.userId;

            ParcelTrackApplication.activeUser = user;

            // Records the user id in Crashlytics.
            c_2 firebaseApp = c_2.b();
            firebaseApp.a();
            e.b.b.i.c_2 crashlytics = firebaseApp.d.a(e.b.b.i.c_2.class);
            Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
            t controller = crashlytics.a.g;
            controller.d.a(storedUserId);
            a1 userMetadata = controller.d;
            controller.e_4.b(new m(controller, userMetadata));

            this.callback.c(Boolean.TRUE);
        }
    }

    @Override
    public void b(f_2 call, IOException e) {
        if (call == null) {
            d_2.f("call");
            throw null;
        } else if (e == null) {
            d_2.f("e");
            throw null;
        } else {
            this.callback.c(Boolean.FALSE);
        }
    }

    public FetchUserCallback(String userId, b callback) {
        this.userId = userId;
        this.callback = callback;
    }
}
