/*
 * Opens the privacy-policy and feedback destinations through the navigation drawer of a started
 * MainActivity and checks what each one loads or launches. The shared open helper presses a drawer
 * item and drains the main looper, so each test can assert on the destination's views without
 * polling. The feedback test runs the mail link, the store link and then the browser fallback in
 * that order on one activity, reading each launch from the same activity shadow.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.ixbetia.parceltrack.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The privacy policy page and the feedback screen, opened from the drawer. */
public class PagesTest extends AppTestCase {

    /**
     * Dispatches the menu action by identifier, as a tap on the drawer item would. Idling the main
     * looper afterwards runs the navigation transaction, so the destination's views exist when the
     * caller looks them up.
     */
    private static MainActivity open(int item) {
        awaitRegistration();
        MainActivity activity = startMain().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void privacyPolicyLoadsThePageFromTheApiHost() {
        MainActivity activity = open(R.id.privacypolicyFragment);
        // The shadow only records the last URL handed to the WebView, which must be the page under
        // the stub server's base URL.
        assertEquals(server.baseUrl() + "/privacypolicy.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void feedbackMailsTheTeamAndOpensTheStoreLink() {
        MainActivity activity = open(R.id.feedbackFragment);
        var shadow = shadowOf(activity);
        activity.findViewById(R.id.team_email).performClick();
        // The click starts a chooser, so the mail intent itself is the one wrapped in the
        // chooser's EXTRA_INTENT extra.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("team@shipments.example", mail.getData().getSchemeSpecificPart());
        assertEquals("ParcelTrack Feedback (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.to_app_store_link).performClick();
        assertEquals("market://details?id=com.ixbetia.parceltrack", shadow.getNextStartedActivity().getDataString());
        // Following the store link also stores the given_feedback preference as the string 1.
        assertEquals("1", pref("given_feedback"));

        // without a store app the web page opens
        String web = "http://play.google.com/store/apps/details?id=com.ixbetia.parceltrack";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Registers a resolver for the web URL only and turns on activity checking, so the
        // store-scheme intent now resolves to nothing and the same click falls back to the web
        // page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.to_app_store_link).performClick();
        assertEquals(web, shadow.getNextStartedActivity().getDataString());
    }
}
