package com.ixbetia.parceltrack.model;

import app.common.core.model.RegisteredUserLoadedCallback;

import com.ixbetia.parceltrack.app.ParcelTrackApplication;

import i.j_2;
import i.o.a.b;
import i.o.b.d_2;
import i.o.b.e_2;

import java.io.IOException;

import k.f_2;
import k.g_2;
import k.h0;

public final class DeleteDeviceCallback implements g_2 {
    public final b callback;

    @Override
    public void a(f_2 call, h0 response) {
        if (call == null) {
            d_2.f("call");
            throw null;
        } else if (response == null) {
            d_2.f("response");
            throw null;
        } else {
            final String restoreUserId = ParcelTrackApplication.Companion.getSharedPrefs().getString("restore_user_id");
            if (restoreUserId != null) {
                ParcelTrackApplication.Companion.getSharedPrefs().putString("user_id", restoreUserId);

                class RestoreUserCallback extends e_2 implements b {

                    @Override
                    public Object c(Object p1) {
                        ((Boolean) p1).booleanValue();

                        Device.Companion.assignUser(restoreUserId);

                        callback.c(true);

                        return j_2.a;
                    }

                    RestoreUserCallback() {
                        super(1);
                    }
                }

                User.Companion.fetchUser(restoreUserId, new RestoreUserCallback());
                return;
            }

            class UserIdLookupCallback extends e_2 implements b {

                @Override
                public Object c(Object p1) {
                    String userId = (String) p1;

                    if (userId == null) {
                        d_2.f("userId");
                        throw null;
                    }

                    User.Companion.fetchUser(userId, new RegisteredUserLoadedCallback(this, userId));

                    return j_2.a;
                }

                UserIdLookupCallback() {
                    super(1);
                }
            }

            User.Companion.register(new UserIdLookupCallback());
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

    public DeleteDeviceCallback(b callback) {
        this.callback = callback;
    }
}
