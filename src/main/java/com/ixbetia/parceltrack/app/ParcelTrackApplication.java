/*
 * Holds process-wide state in static fields: the application context, the SharedPrefs wrapper and
 * the active user. onCreate fills the first two. It then either registers a new user, with
 * DeviceRegistrar as callback, when no user id is stored, or fetches the stored user and ignores
 * the result. Companion exposes the same fields to Kotlin-style callers.
 */
package com.ixbetia.parceltrack.app;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixbetia.parceltrack.model.User;

import core.parcel.tracker.prefs.SharedPrefs;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class ParcelTrackApplication extends Application implements PurchasesUpdatedListener {
    public static Context appContext;
    public static SharedPrefs sharedPrefs;
    /**
     * isLoggedIn treats any non-null value as logged in.
     */
    public static User activeUser;

    public static final Companion Companion = new Companion(null);

    /**
     * SPKI public key pins.
     */
    public static final String[] certificatePins = {
            "sha256/PaAKoAnovs/gVrZHY0RhmJIxIRWj8Jf5Lb72j9ldHto=",
            "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
            "sha256/Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=",
    };

    public static final class Companion {
        /**
         * The marker argument is unused; Companion is constructed once, with null.
         */
        public Companion(DefaultConstructorMarker marker) {
        };

        public final boolean isLoggedIn() {
            return activeUser != null;
        }

        public final SharedPrefs getSharedPrefs() {
            return sharedPrefs;
        }

        public final User getActiveUser() {
            return activeUser;
        }
    }

    public static boolean isLoggedIn() {
        return Companion.isLoggedIn();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Both fields are assigned before the stored user id is looked up.
        sharedPrefs = new SharedPrefs(getApplicationContext());

        String userId = User.Companion.getStoredUserId();

        // A null id means no user is stored on this device yet.
        if (userId == null) {
            User.Companion.register(DeviceRegistrar.INSTANCE);
        } else {
            User.Companion.fetchUser(userId, NoOpBooleanCallback.INSTANCE);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
    }
}
