/*
 * All subclasses share one stub server for the whole JVM, started on a free port, and steer the
 * app to it through the parceltrack.api system property. The manifest's providers are created
 * before each test, and the API is pointed back at the working path after each one. Helpers poll
 * the main looper until a condition holds, read stored preferences, wait for first-start
 * registration, simulate a restart and launch MainActivity.
 */
package com.ixbetia.parceltrack;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as the manifest starts it against the stub server, which the API host setting
 * points at. Each test starts as a first start: Robolectric clears the preferences between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The field is static and set only once, so later test classes reuse the same running server.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = StubServer.start(0);
        }
        // The property is set at every class start, so each class begins against the working path.
        System.setProperty("parceltrack.api", server.baseUrl());
    }

    @After
    public void apiBack() {
        // Runs after every test, so a test that switched errors on cannot leave the next test on
        // the failing path.
        apiAnswersErrors(false);
    }

    /** Points the API host setting at a path of the stub server that answers every request with 404, or back. */
    protected static void apiAnswersErrors(boolean errors) {
        // Both settings go through the same property on the same base; only the suffix differs.
        System.setProperty("parceltrack.api", server.baseUrl() + (errors ? "/down" : ""));
    }

    /** Creates the manifest's content providers (Firebase, Picasso), as Android does when it starts the app. */
    @Before
    public void installProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS makes the package info list the providers. Each provider is then created
        // from its class name and attached under its authority, in manifest order.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /** Runs the main looper until the condition holds; the app's requests answer on OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 seconds, after which the assertion error names what was being awaited.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check runs the tasks that background callbacks posted through
            // runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short sleeps give OkHttp's threads time to answer instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String pref(String key) {
        // Reads through the app's SharedPrefs, so a missing key gives null.
        return ParcelTrackApplication.sharedPrefs.getString(key);
    }

    /** The first start: waits until the anonymous user and this device are registered. */
    protected static void awaitRegistration() {
        // Both ids must be set, since background callbacks write them separately.
        waitFor("user and device registration", () -> pref("user_id") != null && pref("device_id") != null);
    }

    /** A later start of the app: the Application loads the stored user. */
    protected static void restartApp() {
        // Clearing activeUser first means the wait below cannot pass on the old user; only the
        // user that onCreate loads again counts.
        ParcelTrackApplication.activeUser = null;
        ((ParcelTrackApplication) RuntimeEnvironment.getApplication()).onCreate();
        waitFor("the stored user", ParcelTrackApplication::isLoggedIn);
    }

    protected static ActivityController<MainActivity> startMain() {
        // setup runs create, start, postCreate, resume and visible; the extra idle then runs
        // whatever those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
