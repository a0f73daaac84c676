/*
 * Checks the app's start sequence: a first MainActivity start after registration, a later start
 * through restartApp that loads the stored user, the drawer entries that follow that user's state,
 * and a start that loads no user while the API answers errors.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.api.CourierNames;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.tracker.app.data.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** First start registers the user and the device; a later start loads the user; the drawer follows its state. */
public class StartTest extends AppTestCase {

    @Test
    public void firstStartRegistersUserAndDeviceThenLaterStartLoadsTheUser() throws Exception {
        awaitRegistration();
        MainActivity activity = startMain().get();
        assertEquals("Parcels", activity.getSupportActionBar().getTitle().toString());
        // Both courier lists, the names and the patterns, are filled only after the start, so both
        // are polled.
        waitFor("courier lists", () -> CourierNames.getCouriers().length > 0 && Constants.getCouriers().length > 0);

        // The registered user is not logged in, yet after the restart the active user's id must
        // equal the stored user_id.
        assertFalse(ParcelTrackApplication.isLoggedIn());
        restartApp();
        assertEquals(pref("user_id"), ParcelTrackApplication.activeUser.getUser_id());

        // Rebuilding the menu for this user shows the account and inbox promo entries and hides
        // account details and the inbox; a device id must also have been stored.
        activity.updateNavigationMenu();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.accountFragment).isVisible());
        assertFalse(menu.findItem(R.id.accountDetailsFragment).isVisible());
        assertFalse(menu.findItem(R.id.inboxFragment).isVisible());
        assertTrue(menu.findItem(R.id.inboxPromoFragment).isVisible());
        assertNotNull(pref("device_id"));

        // a later start while the server answers errors loads no user
        apiAnswersErrors(true);
        // Clearing the active user and calling onCreate again repeats the start; with every answer
        // an error, the user must stay null.
        ParcelTrackApplication.activeUser = null;
        ((ParcelTrackApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The sleep and an already-true waitFor give the failed load time to answer before the
        // check.
        Thread.sleep(500);
        waitFor("the answer", () -> true);
        assertNull(ParcelTrackApplication.activeUser);
    }
}
