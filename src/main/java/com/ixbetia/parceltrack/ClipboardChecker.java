/*
 * Reads the first clip on the clipboard, sends its text to the couriers/async endpoint on a
 * background AsyncTask, and on the UI thread shows a dialog with the carrier, tracking id, status
 * icon, message and time from the first tracking in the response. checkClipboard starts the chain:
 * the task stores the user id and clip text in the outer fields, and doInBackground builds the URL
 * from them and calls fetchCourier. fetchCourier reads the stream from openStream and parses it
 * into a Courier. Accepting the dialog opens ParcelNewActivity with the tracking id and carrier
 * name.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ClipboardChecker {

    private String userId;

    /**
     * Tracking id shown by the most recent dialog; package-visible and set again each time a
     * dialog is built.
     */
    String trackingId;

    /**
     * The constructor's Activity, used by coerceToText and by the dialog, its resources,
     * preferences and clipboard; checkClipboard uses its own context parameter instead.
     */
    private Context context;
    private Activity activity;

    /**
     * Clip text of the latest task, written by the ClipboardFetchTask constructor and read later
     * on the worker and UI threads.
     */
    private String clipboardText;

    /**
     * The cast throws ClassCastException unless c is an Activity, so this class can only be built
     * from an Activity.
     */
    public ClipboardChecker(Context c) {
        context = c;
        activity = (Activity) context;
    }

    public void checkClipboard(Context context) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing starts when the clipboard is empty or its first item yields no text.
        if (getClipboardText(clipboard) != null) {
            String clip = getClipboardText(clipboard).toString();
            userId = ParcelTrackApi.getUserId(context);

            // The task constructor copies userId and clip into the outer fields, so a second check
            // started before the first task runs replaces the first one's query.
            ClipboardFetchTask task = new ClipboardFetchTask(userId, clip);

            // executeOnExecutor exists from API 11; the thread pool runs this task beside other
            // AsyncTasks instead of in the serial queue that execute() uses from that level on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }

    }

    /**
     * Returns the first item of the primary clip, coerced to text with the stored context, or null
     * when there is no clip or it has no items.
     */
    public CharSequence getClipboardText(ClipboardManager cp) {

        CharSequence text = null;

        ClipData data = cp.getPrimaryClip();
        if (data != null && data.getItemCount() > 0) {
            ClipData.Item item = data.getItemAt(0);
            text = item.coerceToText(context);
        }
        return text;
    }

    /**
     * Returns null, after logging the message, when openStream gave no stream or when reading or
     * JSON parsing fails; only closing the reader can throw the declared IOException.
     */
    public Courier fetchCourier(String url) throws IOException {
        BufferedReader in = null;
        try {
            InputStream stream = openStream(url);
            if (stream == null) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so the body is rebuilt as one unbroken string before
            // parsing.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jObj = new JSONObject(sb.toString());
            return new Courier(jObj);
        } catch (Exception e) {
            Log.e("Check Courier", "" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    /**
     * Sends a GET with a new DefaultHttpClient and returns the response body stream without
     * checking the status code; any exception is logged and yields null. The caller closes the
     * stream.
     */
    public static InputStream openStream(String url) {
        InputStream inputStream = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inputStream;
    }

    private class ClipboardFetchTask extends AsyncTask<Void,Void,Courier> {

        public ClipboardFetchTask(String userId, String clip) {
            // Writes to the outer fields, not to fields of the task, so doInBackground and
            // showResultDialog read whatever the latest constructor stored.
            ClipboardChecker.this.userId = userId;
            ClipboardChecker.this.clipboardText = clip;
        }

        @Override
        protected Courier doInBackground(Void... params) {
            // appendQueryParameter percent-encodes each value, so clipboard text "AB 12" is sent
            // as q=AB%2012.
            Uri.Builder courierUri = Uri.parse("https://api.shipments.example/api/v3/").buildUpon();
            courierUri
                    .appendPath("couriers")
                    .appendPath("async")
                    .appendQueryParameter("q",clipboardText)
                    .appendQueryParameter("break_on_user_parcel","1")
                    .appendQueryParameter("user_id",userId)
                    .appendQueryParameter("source","clipboard");
            String url = courierUri.build().toString();

            try {
                return fetchCourier(url);
            } catch (IOException ioe) {
                // fetchCourier handles its own read and parse failures, so this catch sees only an
                // error from closing the reader.
                Log.e("IOException in ParcelFetcher().fetchItems()", "" + ioe.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Courier result) {
            showResultDialog(result);
        }

        /**
         * Runs on the UI thread from onPostExecute. A null courier, from a network, read or parse
         * failure, shows nothing; otherwise only the first tracking of the response is used.
         */
        protected void showResultDialog(Courier courier) {
            if (courier == null) return;

            final String carrierName = courier.getCarrierName();
            final String courierLogoUrl = courier.getLogoUrl();

            List<TrackingResponse> trackingResponses = courier.getTrackings();
            TrackingResponse trackingResponse = trackingResponses.get(0);
            String statusMessage = trackingResponse.getStatusMessage();
            String status = trackingResponse.getStatus();
            String timestamp = trackingResponse.getTimestamp();

            // The shown id starts as the checked clipboard text with special characters removed.
            // It is replaced by the server's id when the response has one. The clipboard is
            // emptied only while it still holds the checked text.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            trackingId = new DateUtils().removeSpecialChars(clipboardText);
            // String.valueOf turns an empty clipboard into the text "null", so that case matches
            // only if the checked text was "null" itself.
            if (clipboardText.equals(String.valueOf(getClipboardText(clipboard)))) clipboard.setText("");
            if (trackingResponse.getTrackingId()!=null) {
                trackingId = trackingResponse.getTrackingId();
            }
            final String shownTrackingId = trackingId;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View clipboardDialogView = inflater.inflate(R.layout.pop_up_clipboard, null);

            ImageView cargoSymbol = clipboardDialogView.findViewById(R.id.popup_cake_symbol);
            // The preference defaults to "null", so only the exact value "true" shows the
            // illustration; any other value, or none, shows the box image.
            String illustrations = ParcelTrackApi.getPreference(context, "show_illustrations_inapp", "null");
            if (illustrations.equals("true")) {
                cargoSymbol.setImageResource(R.drawable.illustration_clipboard_popup);
                cargoSymbol.setAlpha(1.0f);
            } else {
                cargoSymbol.setImageResource(R.drawable.box_256_turqoise);
                cargoSymbol.setAlpha(1.0f);
            }

            TextView header_tv = clipboardDialogView.findViewById(R.id.popup_header);
            Resources res = activity.getResources();
            String clip_header = res.getString(R.string.inbox_status_processed);
            header_tv.setText(clip_header);

            TextView message_tv = clipboardDialogView.findViewById(R.id.popup_message);
            message_tv.setText(context.getString(R.string.clipboard_note));

            TextView timestampTextView = clipboardDialogView.findViewById(R.id.parcel_list_item_timestampTextView_swipelist);
            ImageView symbolImageView = clipboardDialogView.findViewById(R.id.parcel_list_item_SymbolImageView_swipelist);
            ImageView courierImageView = clipboardDialogView.findViewById(R.id.parcel_list_item_CourierImageView_swipelist);
            TextView courierCodeTextView = clipboardDialogView.findViewById(R.id.parcel_list_item_courierTextView_swipelist);
            TextView statusMessageHeaderTextView = clipboardDialogView.findViewById(R.id.parcel_list_item_statusMessageTextView_swipelist);

            courierCodeTextView.setText(trackingId);
            statusMessageHeaderTextView.setText(statusMessage);

            com.b.b.j.a(courierImageView).b(courierLogoUrl);

            timestampTextView.setText(new DateUtils().formatDateTime(timestamp, context));
            timestampTextView.setTextColor(context.getResources().getColor(R.color.grey));
            // The history symbol is the default. The statuses below are distinct, so at most one
            // check replaces it. For example "transit" shows the box symbol, and an unlisted
            // status keeps the history symbol.
            symbolImageView.setImageResource(R.drawable.sym_neu_tab_history_128);
            if (status.equals("data")) {
                symbolImageView.setImageResource(R.drawable.sym_barcode_128);
            }
            if (status.equals("packstation")) {
                symbolImageView.setImageResource(R.drawable.sym_to_do_bar_128);
            }
            if (status.equals("outlet")) {
                symbolImageView.setImageResource(R.drawable.sym_shop_128);
            }
            if (status.equals("delivery")) {
                symbolImageView.setImageResource(R.drawable.sym_transport_van_128);
            }
            if (status.equals("exception")) {
                symbolImageView.setImageResource(R.drawable.sym_flash_on_128);
            }
            if (status.equals("transit")) {
                symbolImageView.setImageResource(R.drawable.sym_box_128);
            }
            if (status.equals("delivered")) {
                symbolImageView.setImageResource(R.drawable.sym_check_128);
            }


            // The id shown in this dialog is the one passed on, even if a later dialog changes trackingId.
            builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens ParcelNewActivity with the tracking id and carrier name as extras,
                    // then plays a slide transition; the cast needs the context to be an Activity.
                    Intent intent = new Intent(context, ParcelNewActivity.class);
                    intent.putExtra("TRACKING_ID", shownTrackingId);
                    intent.putExtra("COURIER", carrierName);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            });
            builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setView(clipboardDialogView);
            final AlertDialog dialog = builder.create();
            try {
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(R.color.white);
            } catch (Exception e) {
                // failures while showing the dialog are ignored
            }

        }
    }
}
