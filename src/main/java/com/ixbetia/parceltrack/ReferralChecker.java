/*
 * Looks up a tracking id passed in as a referral on the couriers/async endpoint. On the UI thread,
 * it shows a dialog with the carrier, tracking id, status icon, message and time from the first
 * tracking in the response. checkReferral stores the user id and referral id through the
 * ReferralFetchTask constructor. doInBackground builds the URL from those fields and calls
 * fetchReferral, which reads the stream from openStream and parses it into a Courier. Accepting
 * the dialog opens ParcelNewActivity with the tracking id and carrier.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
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

public class ReferralChecker {

    private String userId;

    /**
     * Tracking id shown and passed on by the dialog. It is set only from a response that carries
     * one, so it can keep an earlier response's value or stay null.
     */
    String trackingId;

    private Context context;
    private Activity activity;

    /**
     * Referral id of the latest task, sent as the q parameter.
     */
    private String referrerTrackingId;

    /**
     * The cast throws ClassCastException unless c is an Activity.
     */
    public ReferralChecker(Context c) {
        context = c;
        activity = (Activity) context;
    }

    public void checkReferral(Context context, String referrerTrackingId) {
        userId = ParcelTrackApi.getUserId(context);

        ReferralFetchTask task = new ReferralFetchTask(userId, referrerTrackingId);
        // API level 11 is where executeOnExecutor first exists; the thread pool keeps this task
        // out of the serial queue that execute() uses from that level on.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Returns the parsed Courier, or null after logging when no stream was opened or reading or
     * parsing failed; only closing the reader throws the declared IOException.
     */
    public Courier fetchReferral(String url) throws IOException {
        BufferedReader in = null;
        try {
            InputStream stream = openStream(url);
            if (stream == null) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jObj = new JSONObject(sb.toString());
            Courier courier = new Courier(jObj);

            return courier;
        } catch (Exception e) {
            Log.e("Check Courier", String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
    /**
     * Returns the body stream of a GET without checking the status code, or null after logging any
     * exception; the caller closes it.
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
    /**
     * The task reads the outer fields when it runs, so a task created later replaces the values of
     * one still waiting.
     */
    private class ReferralFetchTask extends AsyncTask<Void,Void,Courier> {

        public ReferralFetchTask(String userId, String referrerTrackingId) {
            ReferralChecker.this.userId = userId;
            ReferralChecker.this.referrerTrackingId = referrerTrackingId;
        }

        @Override
        protected Courier doInBackground(Void... params) {
            Uri.Builder courierUri = Uri.parse("https://api.shipments.example/api/v3/").buildUpon();
            // Each value is percent-encoded by appendQueryParameter; the source parameter is
            // "clipboard" here as well.
            courierUri
                    .appendPath("couriers")
                    .appendPath("async")
                    .appendQueryParameter("q",referrerTrackingId)
                    .appendQueryParameter("break_on_user_parcel","1")
                    .appendQueryParameter("user_id",userId)
                    .appendQueryParameter("source","clipboard");
            String url = courierUri.build().toString();

            try {
                return fetchReferral(url);
            } catch (IOException ioe) {
                // Only closing the reader can land here, since fetchReferral catches its other
                // failures.
                Log.e("IOException in ParcelFetcher().fetchItems()", ioe.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Courier result) {
            // Runs on the UI thread after doInBackground; a null result comes from a failed
            // lookup.
            showReferralDialog(result);
        }

        /**
         * Does nothing for a null courier or an empty tracking list. A null status throws in the
         * icon checks.
         */
        protected void showReferralDialog(Courier courier) {
            if (courier == null || courier.getTrackings().isEmpty()) return;

            final String carrierName = courier.getCarrierName();
            final String courierLogoUrl = courier.getLogoUrl();

            List<TrackingResponse> trackingResponses = courier.getTrackings();
            TrackingResponse trackingResponse = trackingResponses.get(0);
            String statusMessage = trackingResponse.getStatusMessage();
            String status = trackingResponse.getStatus();
            String timestamp = trackingResponse.getTimestamp();

            // The referral id itself is never shown. Without an id in the response, the field
            // keeps its earlier value, which is null for a fresh checker.
            if (trackingResponse.getTrackingId()!=null) {
                trackingId = trackingResponse.getTrackingId();
            }

            // Built on the stored Activity context, not on the context given to checkReferral.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View clipboardDialogView = inflater.inflate(R.layout.pop_up_clipboard, null);

            ImageView cargoSymbol = (ImageView) clipboardDialogView.findViewById(R.id.popup_cake_symbol);
            // The preference defaults to "null", so only the exact value "true" picks the
            // illustration.
            String illustrations = ParcelTrackApi.getPreference(context, "show_illustrations_inapp", "null");
            if (illustrations.equals("true")) {
                cargoSymbol.setImageResource(R.drawable.illustration_clipboard_popup);
                cargoSymbol.setAlpha(1.0f);
            } else {
                cargoSymbol.setImageResource(R.drawable.box_256_turqoise);
                cargoSymbol.setAlpha(1.0f);
            }

            // Same layout as the clipboard popup, filled with the referral header and note
            // strings.
            TextView header_tv = (TextView) clipboardDialogView.findViewById(R.id.popup_header);
            Resources res = activity.getResources();
            String clip_header = res.getString(R.string.referral_tracking_header);
            header_tv.setText(clip_header);

            TextView message_tv = (TextView) clipboardDialogView.findViewById(R.id.popup_message);
            message_tv.setText(context.getString(R.string.referral_tracking_note));

            TextView timestampTextView = (TextView) clipboardDialogView.findViewById(R.id.parcel_list_item_timestampTextView_swipelist);
            ImageView symbolImageView = (ImageView) clipboardDialogView.findViewById(R.id.parcel_list_item_SymbolImageView_swipelist);
            ImageView courierImageView = (ImageView) clipboardDialogView.findViewById(R.id.parcel_list_item_CourierImageView_swipelist);
            TextView courierCodeTextView = (TextView) clipboardDialogView.findViewById(R.id.parcel_list_item_courierTextView_swipelist);
            TextView statusMessageHeaderTextView = (TextView) clipboardDialogView.findViewById(R.id.parcel_list_item_statusMessageTextView_swipelist);

            courierCodeTextView.setText(trackingId);
            statusMessageHeaderTextView.setText(statusMessage);

            com.b.b.j.a(courierImageView).b(courierLogoUrl);

            timestampTextView.setText(new DateUtils().formatDateTime(timestamp, context));
            timestampTextView.setTextColor(context.getResources().getColor(R.color.grey));
            // The history symbol is the default, and each distinct status below can replace it;
            // for example "delivered" shows the check symbol, and an unlisted status keeps the
            // history symbol.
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


            // trackingId is read when the button is pressed, not when the dialog is built, so the
            // extra carries the field's value at that moment.
            builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, ParcelNewActivity.class);
                    intent.putExtra("TRACKING_ID", trackingId);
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
