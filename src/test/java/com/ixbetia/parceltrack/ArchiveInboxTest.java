/*
 * Checks the archive, inbox and inbox promo screens, opened from the drawer under Robolectric.
 * Server data is prepared directly through the stub server's API as the stored user. Each test
 * waits for first-start registration, sets up its data, launches MainActivity and then reads the
 * list, the texts and the clipboard that the screen produces.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;
import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.activities.ParcelDetailsActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The archive and the inbox / inbox promo, opened from the drawer. */
public class ArchiveInboxTest extends AppTestCase {

    /**
     * Acts as the stored user by appending user_id as the query, so paths must not carry a query
     * of their own. A body is always attached, so only methods that allow one, such as POST and
     * PUT, can pass through here.
     */
    private static String api(String method, String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "/api/v3/" + path + "?user_id=" + pref("user_id"))
                .method(method, RequestBody.create(json, MediaType.get("application/json"))).build();
        // Returns the raw answer text, which callers parse themselves.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private static MainActivity open(ActivityController<MainActivity> controller, int item) {
        Menu menu = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        // Checks that the entry is offered to this user before tapping it, so a hidden entry fails
        // the test instead of navigating.
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String clip(MainActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which has to exist, so something must have
        // been copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void archiveShowsEmptyTextsThenArchivedParcelsWhichOpenDetails() throws Exception {
        awaitRegistration();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = open(controller, R.id.archiveFragment);
        View header = activity.findViewById(R.id.tvArchiveEmptyHeader);
        // A new user has no archived parcels, so both empty texts appear.
        waitFor("empty archive", () -> header.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyArchiveDescription).getVisibility());

        // Two active parcels are added but only the first is archived, so the archive must show
        // exactly one row.
        String parcel = api("POST", "parcels", "{\"tracking_number\":\"1Z12345E0205271688\",\"courier\":\"ups\",\"content\":\"Shoes\"}");
        api("POST", "parcels", "{\"tracking_number\":\"1Z12345E0205271699\",\"courier\":\"ups\"}");
        // The archive path takes its identifier from the first parcel's creation answer.
        api("PUT", "parcels/" + JsonParser.parseString(parcel).getAsJsonObject().get("identifier").getAsString() + "/archived", "");
        // The test relies on a pause and resume of the activity to get the archive loaded again
        // with the new data.
        controller.pause().resume();
        RecyclerView list = activity.findViewById(R.id.recyclerViewArchive);
        // Waits for both the adapter's count and a laid-out child, because the row must exist as a
        // view before it can be clicked.
        waitFor("archived parcel", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals(View.GONE, header.getVisibility());
        // The parcel has content, so the row's first line shows the content rather than the
        // tracking number.
        assertEquals("Shoes", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(0).performClick();
        // Robolectric records started activities instead of launching them, and the next one
        // recorded must be the details screen.
        assertEquals(ParcelDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumUserHasInboxWithAddressAndMessages() throws Exception {
        awaitRegistration();
        // Marks the user as premium on the server, then restarts so the app loads the upgraded
        // user.
        api("POST", "users/" + pref("user_id") + "/premium_purchased", "{}");
        restartApp();
        ActivityController<MainActivity> controller = startMain();
        // A premium user is offered the inbox entry, not the promo.
        assertFalse(((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.inboxPromoFragment).isVisible());
        MainActivity activity = open(controller, R.id.inboxFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerViewInbox);
        waitFor("inbox messages", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Welcome to your ParcelTrack inbox", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        TextView address = activity.findViewById(R.id.tvInboxAddress);
        // The inbox address is built from the user id.
        assertEquals(pref("user_id") + "@shipments.example", address.getText().toString());
        // Tapping the address copies it to the clipboard.
        address.performClick();
        assertEquals(address.getText().toString(), clip(activity));
    }

    @Test
    public void userWithoutInboxGetsPromoWhosePremiumButtonOpensPremium() {
        awaitRegistration();
        restartApp();
        ActivityController<MainActivity> controller = startMain();
        // Without premium the inbox entry is hidden and the promo entry is offered instead.
        assertFalse(((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.inboxFragment).isVisible());
        MainActivity activity = open(controller, R.id.inboxPromoFragment);
        TextView address = activity.findViewById(R.id.inbox_empty_par4);
        address.performClick();
        // The promo's address text also copies the user's address.
        assertEquals(pref("user_id") + "@shipments.example", clip(activity));
        View premium = activity.findViewById(R.id.inbox_buy_premium);
        assertEquals(View.VISIBLE, premium.getVisibility());
        // The buy button navigates to the premium screen in the same nav host.
        premium.performClick();
        assertEquals(R.id.premiumFragment, Navigation.findNavController(activity, R.id.myNavHostFragment).getCurrentDestination().getId());
    }
}
