/*
 * Result of a login, holding a user id, a token and a premium marker; user_id and token must be
 * non-null.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class LoginResponse {
    /**
     * An int rather than a boolean, returned unchanged by is_premium(). The constructor accepts
     * any value, so callers decide which numbers count as premium.
     */
    private final int is_premium;
    private final String token;
    private final String user_id;

    public LoginResponse(String user_id, String token, int is_premium) {
        if (user_id == null) {
            Intrinsics.checkNotNullParameter(user_id, "user_id");
            throw null;
        } else if (token != null) {
            this.user_id = user_id;
            this.token = token;
            this.is_premium = is_premium;
        } else {
            Intrinsics.checkNotNullParameter(token, "token");
            throw null;
        }
    }

    public final String getToken() {
        return this.token;
    }

    public final String getUser_id() {
        return this.user_id;
    }

    public final int is_premium() {
        return this.is_premium;
    }
}
