/*
 * Drives the parcel list fragment of MainActivity against the stub server: rows loaded from the
 * API, the new-parcel and details launches, swipe-to-archive, pull-to-refresh with and without
 * server errors, the empty and premium states, and the clipboard offer. Parcels are created
 * directly over HTTP with the api helper, so the app sees them only when it next loads the list.
 * The list and rows helpers look the current fragment up through the activity on every call
 * instead of keeping a reference. Most checks poll with waitFor, since the app's loads do not
 * finish within the click that starts them.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.activities.NewParcelActivity;
import com.ixbetia.parceltrack.activities.ParcelDetailsActivity;
import com.ixbetia.parceltrack.fragments.ClipboardFragment;
import com.ixbetia.parceltrack.fragments.ParcelListFragment;
import com.ixbetia.parceltrack.model.Parcel;
import com.tracker.app.callbacks.ParcelSwipeCallback;
import com.tracker.app.data.Constants;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The parcel list and the clipboard check, from the app's start. */
public class ParcelListTest extends AppTestCase {

    /**
     * Builds a request to a v3 API path and returns the raw response body. When json is null the
     * builder's default GET is used and the method argument is ignored; an empty json string still
     * sends a body, as the premium call below relies on.
     */
    static String api(String method, String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "/api/v3/" + path);
        if (json != null) {
            request.method(method, RequestBody.create(json, MediaType.get("application/json")));
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    static void addParcel(String number, String content) throws Exception {
        // The body is built by concatenation, so number and content must not contain quotes; the
        // owner is the stored user_id preference.
        api("POST", "parcels?user_id=" + pref("user_id"), "{\"tracking_number\":\"" + number + "\",\"courier\":\"ups\",\"sender\":\"Shop\",\"content\":\"" + content + "\"}");
    }

    static ParcelListFragment list(MainActivity activity) {
        // Goes from the nav host fragment to its primary navigation child, the destination
        // currently on screen; the cast fails if a different destination is showing.
        return (ParcelListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myNavHostFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static RecyclerView rows(MainActivity activity) {
        return list(activity).binding.recyclerViewParcels;
    }

    @Test
    public void listShowsParcelsOpensNewAndDetailsAndArchivesOnSwipe() throws Exception {
        awaitRegistration();
        addParcel("1Z999AA10123456784", "Shoes");
        addParcel("1Z999AA10123456785", "Books");
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        // The adapter stays null until the first load has finished, so both conditions are checked
        // before the count of the two parcels added above.
        waitFor("two rows", () -> rows(activity).getAdapter() != null && rows(activity).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, list(activity).binding.tvEmpty.getVisibility());

        list(activity).binding.buttonNewParcel.performClick();
        Intent newParcel = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewParcelActivity.class.getName(), newParcel.getComponent().getClassName());
        addParcel("1Z999AA10123456787", "Hats");
        // The third parcel was posted before the RESULT_OK is delivered, so the reload it triggers
        // must show three rows. Advancing the main looper by 1.5 seconds runs main-thread tasks
        // posted with a delay up to that long.
        shadowOf(activity).receiveResult(newParcel, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("three rows", () -> rows(activity).getAdapter().getItemCount() == 3);

        // Robolectric performs no layout on its own; measuring and laying out in a 480 by 800
        // frame creates the view holders, so position 0 has a view to click.
        rows(activity).measure(0, 0);
        rows(activity).layout(0, 0, 480, 800);
        rows(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParcelDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Position 0 is the first parcel added, so the details intent carries the Shoes parcel as
        // its serializable parcel extra.
        assertEquals("Shoes", ((Parcel) details.getSerializableExtra("parcel")).getContent());

        // Calls the swipe callback directly instead of simulating a gesture. A left swipe archives
        // the row: two rows remain, and the archived listing holds one parcel, counted by
        // splitting the body on the identifier key, since one occurrence gives two pieces and 2
        // minus 1 is 1.
        new ParcelSwipeCallback(list(activity), rows(activity)).onSwiped(rows(activity).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        waitFor("two rows left", () -> rows(activity).getAdapter().getItemCount() == 2);
        assertEquals(1, api("GET", "parcels?archived=1&user_id=" + pref("user_id"), null).split("\"identifier\"").length - 1);

        // pull to refresh
        addParcel("1Z999AA10123456786", "Games");
        // SwipeRefreshLayout has no getter for its refresh listener, so the private mListener
        // field is read by reflection and the list's handler is then called as a pull would call
        // it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(list(activity).binding.itemsswipetorefresh);
        refresh.onRefresh();
        waitFor("three rows again", () -> rows(activity).getAdapter().getItemCount() == 3);

        // the server answers an error: the spinner stops and the rows stay
        apiAnswersErrors(true);
        // The spinner is started by hand first, so the test can see the error path stop it; the
        // three rows must survive, and errors are switched off again before the next step.
        list(activity).binding.itemsswipetorefresh.setRefreshing(true);
        refresh.onRefresh();
        waitFor("spinner stopped", () -> !list(activity).binding.itemsswipetorefresh.isRefreshing());
        assertEquals(3, rows(activity).getAdapter().getItemCount());
        apiAnswersErrors(false);

        // the app is closed before the reload after the new-parcel screen
        list(activity).binding.buttonNewParcel.performClick();
        // The activity is destroyed right after the result arrives, and the looper then runs
        // whatever was pending; the check is that nothing throws.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void emptyListShowsTheEmptyTextAndPremiumUsersTheRatingBanner() throws Exception {
        awaitRegistration();
        // An empty json string still makes this a POST, marking the user premium before
        // MainActivity starts.
        api("POST", "users/" + pref("user_id") + "/premium_purchased", "");
        MainActivity activity = startMain().get();
        waitFor("empty text", () -> list(activity).binding.tvEmpty.getVisibility() == View.VISIBLE);
        waitFor("rating banner", () -> list(activity).binding.ratingBannerFragment.getVisibility() == View.VISIBLE);
    }

    @Test
    public void clipboardNumberOfACourierIsOfferedAsNewParcel() throws Exception {
        awaitRegistration();
        ActivityController<MainActivity> controller = startMain();
        // The clipboard check matches against the courier patterns, which are only available some
        // time after the start.
        waitFor("courier patterns", () -> Constants.getCouriers().length > 0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        // not offered: a card number (it would match a 16-digit pattern) and a number inside other text
        for (String clip : new String[] {"4111111111111111", "parcel 1Z999AA10123456784 arrives"}) {
            // Each clip must open no dialog and stay on the clipboard unchanged; the sleep and an
            // already-true waitFor give any answer of the check its chance to arrive before the
            // assertions.
            clipboard.setPrimaryClip(ClipData.newPlainText("clip", clip));
            list(controller.get()).checkClipboard();
            Thread.sleep(500);
            waitFor("no answer", () -> true);
            assertNull(list(controller.get()).getParentFragmentManager().findFragmentByTag("fragment_clipboard"));
            assertEquals(clip, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }

        clipboard.setPrimaryClip(ClipData.newPlainText("clip", "1Z999AA10123456784"));
        // Cycling through pause, stop, restart and resume is what makes the list check the
        // clipboard this time, now holding a bare number that matches a courier.
        controller.pause().stop().restart().start().resume();
        waitFor("clipboard dialog", () -> list(controller.get()).getParentFragmentManager().findFragmentByTag("fragment_clipboard") != null);
        ClipboardFragment dialog = (ClipboardFragment) list(controller.get()).getParentFragmentManager().findFragmentByTag("fragment_clipboard");
        // Idling lets the dialog fragment create its dialog before its add button is looked up and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.btnClipboardAdd).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NewParcelActivity.class.getName(), intent.getComponent().getClassName());
        // The clipped number reaches NewParcelActivity in the tracking_number extra.
        assertEquals("1Z999AA10123456784", intent.getStringExtra("tracking_number"));
    }
}
