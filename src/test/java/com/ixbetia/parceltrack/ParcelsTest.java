/*
 * Checks the new-parcel, details and edit screens, each built from the intent that the previous
 * screen launched, and confirms every change through the stub server's parcel API. The parcels
 * helper is both the writer the tests use to prepare server state and the reader they use to
 * verify it. start waits for the courier name list, which the courier search and picker need.
 * Launched intents are captured from shadows and passed to Robolectric.buildActivity, because a
 * recorded launch does not create the activity by itself.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixbetia.parceltrack.activities.EditParcelActivity;
import com.ixbetia.parceltrack.activities.MainActivity;
import com.ixbetia.parceltrack.activities.NewParcelActivity;
import com.ixbetia.parceltrack.activities.ParcelDetailsActivity;
import com.ixbetia.parceltrack.api.CourierNames;
import com.ixbetia.parceltrack.model.Parcel;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New parcel, details and edit, as the parcel list starts them, against the stub server. */
public class ParcelsTest extends AppTestCase {
    static final String UPS = "1Z999AA10123456784";

    /** The user's parcels (GET parcels), or a new one (POST parcels) when json is given. */
    static Parcel[] parcels(String query, String json) {
        // query is appended after the user id, so it must begin with an ampersand, as in
        // &archived=1; an empty query lists the active parcels.
        Request.Builder b = new Request.Builder().url(server.baseUrl() + "/api/v3/parcels?user_id=" + pref("user_id") + query);
        if (json != null) b.post(RequestBody.create(json, MediaType.get("application/json")));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            String body = r.body().string();
            // A POST answers a single object, so it is wrapped in brackets to parse with the same
            // array type as a listing; the result then has exactly one element.
            return new Gson().fromJson(json == null ? body : "[" + body + "]", Parcel[].class);
        } catch (IOException e) {
            // Rethrown unchecked so callers, including waitFor conditions, need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    static String addParcel(String number) {
        // Returns the identifier the server assigned. Keys and values are written unquoted, so
        // number must be a plain token without spaces or commas; sender and content are fixed.
        return parcels("", "{tracking_number:" + number + ",courier:ups,sender:Shop,content:Shoes}")[0].getIdentifier();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static MainActivity start() {
        awaitRegistration();
        MainActivity main = startMain().get();
        // Waits until the courier name list is filled, which the courier search and picker in the
        // tests below depend on.
        waitFor("couriers", () -> CourierNames.getCouriers().length > 0);
        return main;
    }

    static NewParcelActivity openNewParcel() {
        MainActivity main = start();
        main.findViewById(R.id.button_new_parcel).performClick();
        // The click only records the launch; the recorded intent is used to build a real
        // NewParcelActivity and take it through setup.
        return Robolectric.buildActivity(NewParcelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void typedNumberFindsCourierAndSaveAddsParcel() {
        NewParcelActivity a = openNewParcel();
        a.binding.etTrackingNumber.setText(UPS);
        // Typing the number starts a courier search that answers later; selectedCourier stays null
        // until then.
        waitFor("courier search", () -> a.selectedCourier != null);
        assertEquals("UPS", text(a, R.id.etDummyCourier));
        a.binding.etSender.setText("Shop");
        a.binding.etContent.setText("Shoes");
        // The action_favorite item acts as the save action on this screen; the activity finishes
        // once the parcel is saved.
        shadowOf(a).clickMenuItem(R.id.action_favorite);
        waitFor("saved", a::isFinishing);
        Parcel p = parcels("", null)[0];
        // Joining the fields with bars lets one assertion check number, courier code, sender name
        // and content together.
        assertEquals(UPS + "|ups|Shop|Shoes", p.getTracking_number() + "|" + p.getCourier_id() + "|" + p.getSender().getName() + "|" + p.getContent());
    }

    @Test
    public void saveNeedsNumberAndCourier() {
        NewParcelActivity a = openNewParcel();
        a.binding.courierPicker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView couriers = a.getSupportFragmentManager().findFragmentByTag("fragment_courierselection").requireView().findViewById(R.id.lvCouriers);
        // Picking position 1 must close the selection dialog and fill the courier field.
        couriers.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fragment_courierselection"));
        assertEquals("UPS", text(a, R.id.etDummyCourier));
        shadowOf(a).clickMenuItem(R.id.action_favorite);
        // A courier without a number is refused with this toast.
        assertEquals("Please enter a tracking number and choose a carrier", ShadowToast.getTextOfLatestToast());

        // as the clipboard dialog starts it: a number no courier matches
        Intent intent = new Intent(a, NewParcelActivity.class).putExtra("tracking_number", "NOCOURIER1");
        // Started as the clipboard dialog would start it, with a number but no matching courier;
        // saving shows a second toast, and the server still holds no parcels.
        NewParcelActivity b = Robolectric.buildActivity(NewParcelActivity.class, intent).setup().get();
        shadowOf(b).clickMenuItem(R.id.action_favorite);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, parcels("", null).length);
    }

    @Test
    public void listRowOpensDetailsAndEditShowsNewValues() {
        awaitRegistration();
        addParcel(UPS);
        MainActivity main = start();
        RecyclerView list = main.findViewById(R.id.recyclerView_parcels);
        // Waits for the first row to exist, then clicks it as a user would.
        waitFor("the list", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        ParcelDetailsActivity d = Robolectric.buildActivity(ParcelDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The sender view joins two values with a space, the courier name and then the sender, as
        // the expected string shows.
        assertEquals(UPS + "|Shoes|UPS Shop", text(d, R.id.tvTrackingNumber) + "|" + text(d, R.id.tvContent) + "|" + text(d, R.id.tvSender));
        // The events list of the new parcel must hold exactly one entry.
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.recyclerView_events)).getAdapter().getItemCount());
        shadowOf(d).clickMenuItem(R.id.action_copytrackingnumber);
        assertEquals(UPS, d.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        shadowOf(d).clickMenuItem(R.id.action_editparcel);
        // Editing is started for a result; the captured intent both builds EditParcelActivity and,
        // with the edit screen's result code and intent, is later fed back to the details screen.
        ShadowActivity.IntentForResult edit = shadowOf(d).getNextStartedActivityForResult();
        EditParcelActivity e = Robolectric.buildActivity(EditParcelActivity.class, edit.intent).setup().get();
        e.binding.etContent.setText("Boots");
        e.binding.etSender.setText("Store");
        shadowOf(e).clickMenuItem(R.id.action_saveedit);
        waitFor("saved", e::isFinishing);
        // After the result is delivered, details must show the new content and sender, and the
        // server must hold the same values.
        shadowOf(d).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("Boots|Store", text(d, R.id.tvContent) + "|" + text(d, R.id.tvSender));
        Parcel p = parcels("", null)[0];
        assertEquals(UPS + "|Boots|Store", p.getTracking_number() + "|" + p.getContent() + "|" + p.getSender().getName());
    }

    @Test
    public void confirmedActionsReachTheServer() {
        awaitRegistration();
        // One parcel per action, in order: delete, archive, mark delivered. Afterwards exactly one
        // parcel is active, the delivered one, and one is archived.
        int[] actions = {R.id.action_deleteparcel, R.id.action_archiveparcel, R.id.action_markdelivered};
        for (int i = 0; i < 3; i++) {
            String number = "T00000000" + i;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParcelDetailsActivity.class).putExtra("parcelId", addParcel(number));
            final ParcelDetailsActivity d;
            // The activity is built and the copy action pressed while this thread holds the
            // server's monitor; only after release is the loaded number awaited.
            synchronized (server) { // a menu action before the parcel has loaded
                d = Robolectric.buildActivity(ParcelDetailsActivity.class, intent).setup().get();
                shadowOf(d).clickMenuItem(R.id.action_copytrackingnumber);
            }
            waitFor("the parcel", () -> text(d, R.id.tvTrackingNumber).equals(number));
            shadowOf(d).clickMenuItem(actions[i]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the confirmed dialog's handling; the details screen must be finishing
            // after each of the three actions.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(d.isFinishing());
        }
        // Both counts are polled, since the server may apply the actions after the screens have
        // closed.
        waitFor("the server", () -> parcels("", null).length == 1 && parcels("&archived=1", null).length == 1);
        assertEquals("T000000001", parcels("&archived=1", null)[0].getTracking_number());
        Parcel p = parcels("", null)[0];
        // The remaining active parcel is the third one, carrying the delivered status.
        assertEquals("T000000002 delivered", p.getTracking_number() + " " + p.getStatus());
    }
}
