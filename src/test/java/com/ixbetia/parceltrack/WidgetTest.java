/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow: configuring a placed
 * widget, redrawing its title when the app starts, building rows from the stub server's parcels,
 * and routing row clicks to the details screen. place creates a widget instance and returns its
 * id, and call prepares parcels over HTTP with form bodies. The rows test ends by pointing the API
 * at a closed port, so all its online checks run before that.
 */
package com.ixbetia.parceltrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.ixbetia.parceltrack.activities.ParcelDetailsActivity;
import com.ixbetia.parceltrack.services.WidgetService;
import com.ixbetia.parceltrack.widgets.ParcelTrackWidget;
import com.ixbetia.parceltrack.widgets.ParcelTrackWidgetConfigureActivity;
import com.ixbetia.parceltrack.widgets.WidgetUpdater;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Configure and place; the app's start redraws the widget; rows; each row click opens its own details. */
public class WidgetTest extends AppTestCase {
    /**
     * Shared by every test; the manager is the shadowed instance in which place creates widgets.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(ctx);

    private int place() {
        // Returns the id of a new widget drawn from the widget layout.
        return shadowOf(manager).createWidget(ParcelTrackWidget.class, R.layout.parcel_track_widget);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Returns the answered parcel's id. */
    private static String call(String method, String path, String form) throws Exception {
        // The form is sent with no media type, even the empty one of the PUT; the answer must be a
        // JSON object with an identifier, or parsing throws.
        Request request = new Request.Builder().url(server.baseUrl() + "/api/v3/" + path + "?user_id=" + pref("user_id"))
                .method(method, RequestBody.create(form, null)).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("identifier");
    }

    @Test
    public void configureStoresTitleAndKeepsWidget() {
        int id = place();
        Activity a = Robolectric.buildActivity(ParcelTrackWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        EditText text = a.findViewById(R.id.appwidget_text);
        // Before any edit, the title field shows the default Parcels.
        assertEquals("Parcels", text.getText().toString());
        text.setText("Home");
        a.findViewById(R.id.add_button).performClick();
        // Pressing add returns RESULT_OK with the widget id and redraws the widget with the typed
        // title.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Home", text(shadowOf(manager).getViewFor(id), R.id.appwidget_title));

        // Without the widget id extra the configure screen finishes at once.
        Activity noId = Robolectric.buildActivity(ParcelTrackWidgetConfigureActivity.class).setup().get();
        assertTrue(noId.isFinishing());
    }

    @Test
    public void appStartRedrawsWidgetAndRowsShowStatusIcons() throws Exception {
        awaitRegistration();
        // One parcel with content, and one without content that is then marked delivered; its row
        // is keyed by the tracking number, shown where content is missing.
        call("POST", "parcels", "tracking_number=JJD0123456789012345678&courier=dhl&content=Books");
        String done = call("POST", "parcels", "tracking_number=1Z1234567890123456&courier=ups");
        call("PUT", "parcels/" + done + "/delivered", "");
        int id = place();
        // The title is stored before the start, and starting the app must redraw the widget with
        // it.
        WidgetUpdater.saveTitlePref(ctx, id, "Mine");
        startMain();
        assertEquals("Mine", text(shadowOf(manager).getViewFor(id), R.id.appwidget_title));

        // The factory is taken from the service directly; onDataSetChanged loads the rows that
        // getCount and getViewAt then serve.
        RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        Map<String, Integer> icons = new HashMap<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews row is inflated into a throwaway parent so its texts and icon can
            // be read; keys join content and status.
            View row = factory.getViewAt(i).apply(ctx, new FrameLayout(ctx));
            icons.put(text(row, R.id.tvWidgetItemContent) + " / " + text(row, R.id.tvWidgetItemStatus),
                    shadowOf(((ImageView) row.findViewById(R.id.ivWidgetStatusIcon)).getDrawable()).getCreatedFromResId());
        }
        // Two distinct keys mean both parcels produced a row.
        assertEquals(2, icons.size());
        assertEquals(R.drawable.status_barcode_128, (int) icons.get("Books / Shipment data received"));
        assertEquals(R.drawable.status_delivered_128, (int) icons.get("1Z1234567890123456 / Delivered (marked by the recipient)"));

        // offline: the refresh leaves no rows
        int closedPort;
        // Binding port 0 picks a free port, which closes with the socket, so connections to it are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With the API property pointed at that refused address, the next refresh fails and must
        // leave no rows.
        System.setProperty("parceltrack.api", "http://127.0.0.1:" + closedPort);
        factory.onDataSetChanged();
        assertEquals(0, factory.getCount());
    }

    @Test
    public void rowClickOpensDetails() throws Exception {
        place();
        // the list's click template, filled in as by a row
        PendingIntent template = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, ParcelTrackWidget.class)
                .setAction("com.ixbetia.parceltrack.PARCEL_DETAILS_ACTION"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // FLAG_NO_CREATE only returns the template the placed widget already registered, so place
        // must come first; sending it with a fill-in intent stands in for a row click carrying its
        // parcel id.
        for (String parcelId : new String[] {"p1", "p2"}) {
            template.send(ctx, 0, new Intent().putExtra("parcelId", parcelId));
            shadowOf(Looper.getMainLooper()).idle();

            // The launch is read from the application shadow, since the broadcast starts details
            // from the application context; two ids check that each click carries its own id.
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ParcelDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(parcelId, details.getStringExtra("parcelId"));
        }
    }
}
