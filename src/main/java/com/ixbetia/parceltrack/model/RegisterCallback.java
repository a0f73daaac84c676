package com.ixbetia.parceltrack.model;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import e.b.c.l_2;

import i.o.a.b;
import i.o.b.d_2;

import java.io.IOException;

import k.f_2;
import k.g_2;
import k.h0;
import k.j0;

public final class RegisterCallback implements g_2 {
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
            ParcelTrackApplication.Companion.getSharedPrefs().putString("user_id", user.getUser_id());
            this.callback.c(user.getUser_id());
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
        }
    }

    public RegisterCallback(b callback) {
        this.callback = callback;
    }
}
