/*
 * Builds the header of a parcel's detail screen. It shows the content (or the tracking number),
 * the sender, the tracking number, the courier logo and a delivered-to button whose text depends
 * on the recipient, the recipient name, the expected time and the status rank. The parcel comes
 * from setParcel or from the state saved by onSaveInstanceState, and below API 21 from the
 * fragment arguments. Couriers are read from the application cache; when the cache is empty,
 * CourierLoadTask loads them in the background and caches them. For premium users a click on the
 * button asks for a zip code, requests the recipient through ParcelRequestTask and then sends an
 * activation request.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Shows the header with the details of a parcel.
 */

public class ParcelDetailsFragment extends Fragment {

    private TextView contentView;
    private Context context;
    private TextView senderView;
    private TextView carrierAndTrackingView;
    private Activity activity;
    private ImageView courierImage;
    /**
     * List searched for the courier logo in onCreateView; CourierLoadTask replaces it when a
     * background load succeeds.
     */
    ArrayList<Courier> couriers;
    /**
     * Written only by setCouriers.
     */
    private ArrayList<Courier> courierList;
    /**
     * Set through setParcel, restored in onCreate from the saved state, or read from the arguments
     * below API 21.
     */
    private TrackedParcel parcel;
    private Button deliveredToButton;

    /**
     * Filled from ParcelTrackApi.isPremium in onCreateView; on a button click it chooses between
     * the premium upsell dialog and the zip prompt.
     */
    private boolean premium = false;
    /**
     * Also used as the tracked screen name, with "_Neighbor" appended when the upsell dialog leads
     * to the premium screen.
     */
    String logTag = "ParcelDetailsHeaderFragment";
    String sessionId;
    FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the host activity from creation on; the dialogs, listeners and tasks
        // below use them instead of calling getActivity again.
        context = getActivity();
        activity = getActivity();
        sessionId = ((ParcelTrackApplication)context.getApplicationContext()).getSessionId();
        ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(logTag);
        analytics = FirebaseAnalytics.getInstance(activity);

        // On recreation, the parcel stored under "parcel" by onSaveInstanceState replaces any
        // parcel passed through setParcel.
        if (savedInstanceState != null) {
            parcel = savedInstanceState.getParcelable("parcel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_parcel_details_header, container, false);
        v.setBackgroundColor(
                getResources().getColor(R.color.white));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the argument value overrides the field. From API 21 on, the field must
            // already be set, because its tracking number is read at once for the transition name.
            parcel = getArguments().getParcelable("com.incremental.parceltrack.ParcelModel");
        }
        // Final local copy so the code below can read the parcel; the zip dialog's listener still
        // reads the field itself.
        final TrackedParcel parcel = this.parcel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tracking number serves as the shared-element transition name for this view.
            v.setTransitionName(this.parcel.getTrackingNumber());
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.a(R.drawable.abc_ic_ab_back_material);
        // UI
        contentView = (TextView) v.findViewById(R.id.parcel_details_content);
        // An empty content falls back to the tracking number, the same rule onResume applies.
        if (parcel.getContent().equals("")) {
            contentView.setText(parcel.getTrackingNumber());
        } else {
            contentView.setText(parcel.getContent());
        }

        senderView = (TextView) v.findViewById(R.id.parcel_details_sender);
        // The literal text "null" counts as a missing value here and in all of the checks below.
        if (parcel.getSenderName().equals("") || parcel.getSenderName().equals("null") || parcel.getSenderName() == null) {
            senderView.setVisibility(View.GONE);
        } else {
            senderView.setText(parcel.getSenderName());
        }

        carrierAndTrackingView = (TextView) v.findViewById(R.id.parcel_details_carrier_and_tracking_id);
        carrierAndTrackingView.setText(parcel.getTrackingNumber());
        courierImage = (ImageView) v.findViewById(R.id.parcel_details_courier_image);

        // When the cache is empty, a background load starts. Meanwhile the logo lookup below works
        // on the list returned by ParcelTrackApi.loadCourierList.
        couriers = ((ParcelTrackApplication)context.getApplicationContext()).getCachedCouriers();
        if (couriers == null) {
            new CourierLoadTask().execute();
        }
        setCouriers(couriers);

        if (couriers == null) {
            couriers = ParcelTrackApi.loadCourierList(context);
        }
        Courier myCourier = null;
        // Compares each courier's carrier id with the parcel's courier id in lower case, and a
        // later match overwrites an earlier one. Example: courier id "ABC" matches carrier id
        // "abc" but not "Abc", because the carrier id is not lowered.
        for (int i = 0; i < couriers.size(); i++) {
            String carrierId = couriers.get(i).getCarrierId().toString();
            if (carrierId.equals(parcel.getCourierId().toLowerCase())) {
                myCourier = couriers.get(i);
            }
        }
        // When no courier matches, no logo is loaded and the image keeps its layout default.
        if (myCourier != null) {
            String logoUrl = myCourier.getLogoUrl();
            com.b.b.j.a(courierImage).b(logoUrl);
        }

        // only a premium user will be able to use the deliveredTo feature
        premium = ParcelTrackApi.isPremium(context);

        deliveredToButton = (Button) v.findViewById(R.id.parcel_details_delivered_to);
        // Hides the button when both recipient fields are "null" and there is no usable expected
        // time. That is the case when the time is "null" or the status rank is not 1, 4 or 6.
        // Example: rank 2 with time "14:00" still hides the button.
        if (parcel.getRecipient().equals("null") && parcel.getRecipientName().equals("null") && (parcel.getExpectedTime().equals("null") || !(parcel.getStatusRank() == 1 || parcel.getStatusRank() == 4 || parcel.getStatusRank() == 6 ))) {
            deliveredToButton.setVisibility(View.GONE);
            // Keeps the left, top and right padding and sets the bottom to 10 pixels, to make up
            // for the hidden button.
            carrierAndTrackingView.setPadding(carrierAndTrackingView.getPaddingLeft(), carrierAndTrackingView.getPaddingTop(), carrierAndTrackingView.getPaddingRight(), 10);
        }
        DeliveryDates deliveryDates = new DeliveryDates();
        String dateStringExpected = null;
        // Here the recipient name is passed to formatDate and daysUntil as the expected date. A
        // result of 0 shows the today string and 1 the tomorrow string. Any other value keeps the
        // formatted date.
        if (!parcel.getRecipientName().equals("null") && !parcel.getRecipientName().equals("")) {
            deliveredToButton.setTextColor(getResources().getColor(R.color.grey));
            long daysUntilExpected;
            dateStringExpected = deliveryDates.formatDate(parcel.getRecipientName(),context);
            daysUntilExpected = deliveryDates.daysUntil(parcel.getRecipientName());
            // The range check encloses 0 and 1, and only those two values replace the formatted
            // date.
            if (daysUntilExpected < 10 && daysUntilExpected >= 0) {
                if (daysUntilExpected == 0) {
                    dateStringExpected = context.getResources().getString(R.string.today);
                }

                if (daysUntilExpected == 1) {
                    dateStringExpected = context.getResources().getString(R.string.tomorrow);
                }
            }
        }

        // in all cases that have date and time
        if (!parcel.getRecipientName().equals("null") && !parcel.getExpectedTime().equals("null") && (parcel.getStatusRank() == 1 || parcel.getStatusRank() == 4 || parcel.getStatusRank() == 6)) {
            deliveredToButton.setText(context.getResources().getString(R.string.expected) + " " + dateStringExpected+", "+parcel.getExpectedTime());
        }

        // in case date and no time
        if (!parcel.getRecipientName().equals("null") && parcel.getExpectedTime().equals("null") && (parcel.getStatusRank() == 1 || parcel.getStatusRank() == 4 || parcel.getStatusRank() == 6)) {
            deliveredToButton.setText(context.getResources().getString(R.string.expected) + " " + dateStringExpected);
        }

        // in case time no date
        if (parcel.getRecipientName().equals("null") && !parcel.getExpectedTime().equals("null") && (parcel.getStatusRank() == 1 || parcel.getStatusRank() == 4 || parcel.getStatusRank() == 6)) {
            deliveredToButton.setText(context.getResources().getString(R.string.expected) + " " + parcel.getExpectedTime());
        }

        // wenn neighbor bereits berechtigt wurde
        if (!parcel.getRecipient().equals("null")) {
            // With a carrier message, the button shows the message with the recipient in
            // parentheses and gets no click listener.
            if (!parcel.getCarrierMessage().equals("null")) {
                deliveredToButton.setText(getResources().getString(R.string.delivered_to_prefix) + " " + parcel.getCarrierMessage().toString() + " " + "(" + parcel.getRecipient().toString() + ")");
                deliveredToButton.setFocusable(false);
                deliveredToButton.setTextColor(getResources().getColor(R.color.linkblue));
            } else {
                // Without a carrier message, the button asks the user to click, and the listener
                // below handles that click.
                deliveredToButton.setText(getResources().getString(R.string.delivered_to_prefix) + " " + parcel.getRecipient().toString() + " " + getResources().getString(R.string.click_for_delivered_to));
                deliveredToButton.setFocusable(true);
            if (!premium) {
                // Logged each time the view is built for a non-premium user who sees the
                // delivered-to prompt.
                analytics.logEvent("NeighborNoPremiumViewed", new Bundle());
            }
            deliveredToButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Non-premium users get an upsell dialog instead of the zip prompt.
                    if (!premium) {
                        analytics.logEvent("NeighborNoPremiumClicked", new Bundle());
                        Builder builder = new Builder(getActivity());
                        builder.setMessage(R.string.parcel_new_delivered_to_premium);
                        builder.setPositiveButton(R.string.get_to_know_more,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Refreshes the session id and tracks the "_Neighbor"
                                        // screen before the premium screen opens.
                                        sessionId = ((ParcelTrackApplication)context.getApplicationContext()).getSessionId();
                                        ((ParcelTrackApplication) context.getApplicationContext()).trackScreen(logTag+"_Neighbor");
                                        Intent intent = new Intent(getActivity(), PremiumSliderActivity.class);
                                        startActivity(intent); // open the premium screen
                                        activity.overridePendingTransition(R.anim.swap_in_bottom, R.anim.swap_out_bottom); // custom styling of the animation
                                    }
                                });
                        builder.setNegativeButton(R.string.not_now,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });

                        // builder.show() already creates and displays the dialog. The styling is
                        // applied to that shown instance, and then show() is called on it again.
                        AlertDialog alertDialog = builder.show();
                        DeliveryDates dateFormatter = new DeliveryDates();
                        dateFormatter.styleAlertDialog(alertDialog);
                        alertDialog.show();
                    } else {
                    // ensureConnected only shows the no-connection dialog. The check below then
                    // keeps the zip prompt from opening while offline.
                    ensureConnected(getActivity());
                    if (isNetworkAvailable()) {
                        Builder builder = new Builder(getActivity());
                        builder.setMessage(R.string.enter_plz);
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        // Padding is in pixels, not dp.
                        layout.setPadding(65, 0, 65, 0);

                        final EditText zipInput = new EditText(activity);
                        zipInput.setHint(R.string.zip);
                        zipInput.setTextSize(15);
                        layout.addView(zipInput);

                        builder.setView(layout);

                        builder.setPositiveButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeliveryDates deliveryDates = new DeliveryDates();
                                        int status = 0;
                                        String result = null;
                                        String zip = zipInput.getText().toString();
                                        // The zip is cleaned by removeSpecialChars before it goes
                                        // into the query.
                                        zip = deliveryDates.removeSpecialChars(zip);
                                        String trackingNumber = ParcelDetailsFragment.this.parcel.getTrackingNumber();
                                        String userId = ParcelTrackApi.getUserId(getActivity());
                                        // The request goes to parcels/<tracking
                                        // number>/delivered_to with zip and user_id as query
                                        // parameters; Uri.Builder encodes the path segments and
                                        // the query values.
                                        Uri uri = Uri.parse("https://delivery-api.example/api/tracker/parcels")
                                                .buildUpon()
                                                .appendPath(trackingNumber)
                                                .appendPath("delivered_to")
                                                .appendQueryParameter("zip", zip)
                                                .appendQueryParameter("user_id", userId).build();
                                        String httpUrl = uri.toString();
                                        // ask the server for the recipient of this parcel
                                        try {
                                            // get() waits for the background fetch to finish
                                            // before the code goes on. An interrupt or a failure
                                            // inside the task sets status to 1.
                                            result = new ParcelRequestTask().execute(httpUrl).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            status = 1;
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                            status = 1;
                                        }

                                        // A failed request, or a null result from fetchTracking,
                                        // shows nothing. The literal text "null" means the zip did
                                        // not match.
                                        if (status == 0 && result != null) {
                                            if (!result.equals("null")) {
                                                // Any other result is the recipient name. It is
                                                // shown with the recipient in parentheses, and the
                                                // button is disabled so it cannot be asked again.
                                                deliveredToButton.setText(getResources().getString(R.string.delivered_to_prefix) + " " + result + " " + "(" + ParcelDetailsFragment.this.parcel.getRecipient().toString() + ")");
                                                deliveredToButton.setFocusable(false);
                                                deliveredToButton.setClickable(false);
                                                // activate the delivered-to information on the server
                                                Uri activateUri = Uri.parse("https://delivery-api.example/api/tracker/parcels")
                                                        .buildUpon()
                                                        .appendPath(trackingNumber)
                                                        .appendPath("delivered_to")
                                                        .appendPath("activate")
                                                        .appendQueryParameter("zip", zip)
                                                        .appendQueryParameter("user_id", userId).build();
                                                String activateUrl = activateUri.toString();
                                                // The activation request is not awaited; its result
                                                // only closes its own progress dialog.
                                                new ParcelRequestTask().execute(activateUrl);
                                                Toast.makeText(getActivity(), R.string.correct_zip, Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(getActivity(), R.string.wrong_zip_warning, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel_button,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = builder.show();
                        DeliveryDates dateFormatter = new DeliveryDates();
                        dateFormatter.styleAlertDialog(alertDialog);
                        alertDialog.show();
                    } // end if isNetworkAvailable
                    }
                }
            });
            }
        }
        // Hides the button when none of the cases above set any text.
        if (deliveredToButton.getText().equals("")) {
            deliveredToButton.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the texts each time the fragment resumes. The sender text is set even when
        // onCreateView hid that view.
        senderView.setText(parcel.getSenderName().toString());
        contentView.setText(parcel.getContent().equals("") ? parcel.getTrackingNumber() : parcel.getContent().toString());
    }

    public void setParcel(TrackedParcel parcel) {
        this.parcel = parcel;
    }

    /**
     * Returns false when the fragment is detached (no activity) or when there is no active
     * network, or it is not connected.
     */
    public boolean isNetworkAvailable() {
        Context context = getActivity();
        ConnectivityManager cm = null;
        NetworkInfo activeNetwork = null;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns nothing, so callers must check the connection again themselves before they go on.
     */
    public void ensureConnected(Context context) {
        ConnectivityManager cm = null;
        NetworkInfo activeNetwork = null;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
        }
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected) {
            showNoConnectionDialog(context);
        }
    }

    public void showNoConnectionDialog(Context context) {
        Builder builder = new Builder(context);
        String title = getString(R.string.no_connection_warning_title);
        String message = getString(R.string.no_connection_warning_parcel_list);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
        AlertDialog alertDialog = builder.show();
        DeliveryDates dateFormatter = new DeliveryDates();
        dateFormatter.styleAlertDialog(alertDialog);
        alertDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under the key that onCreate reads back on recreation.
        bundle.putParcelable("parcel", parcel);
        super.onSaveInstanceState(bundle);
    }

    /**
     * The progress dialog is cancelled when the task ends. A null result starts a new task while
     * online, so loading repeats until a fetch succeeds or the device goes offline.
     */
    private class CourierLoadTask extends AsyncTask<Void, Void, ArrayList<Courier>> {

        /**
         * Created with the fragment's context. From API 21 on, onPreExecute replaces it with a
         * fresh dialog.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);

        /**
         * IO and JSON errors are logged and turned into a null result, which triggers another
         * load while online.
         */
        protected ArrayList<Courier> fetchCouriers(Void... params) {
            ArrayList<Courier> couriers = null;
            try {
                CourierFetcher fetcher = new CourierFetcher();
                couriers = fetcher.loadCouriers();
            } catch (IOException e) {
                // Prefixing "" keeps the log call working when the exception has no message.
                Log.e("IOExc CourFetcher()", "" + e.getMessage());
            } catch (JSONException e) {
                Log.e("JSONExcCourierFetcher()", e.getMessage());
            }
            return couriers;
        }

        protected void onPreExecute() {
            // Show a progress dialog to indicate to the user that something is happening.
            // Below API 21 the dialog gets the custom progress layout
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            if(currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_while_loading_couriers));
                progressDialog.show();
            } else {
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setMessage(getResources().getString(R.string.wait_while_loading_couriers));
            }
        }

        protected void onCouriersLoaded(ArrayList<Courier> couriers) {
            // Returns at once when the fragment is detached, so nothing is cached and no retry
            // starts.
            if (getActivity() == null) return;
            progressDialog.cancel();
            if (couriers != null) {
                ((ParcelTrackApplication)context.getApplicationContext()).cacheCouriers(couriers);
                ParcelDetailsFragment.this.couriers = couriers;
                setCouriers(ParcelDetailsFragment.this.couriers);
            }
            else if (isNetworkAvailable()) {
                // Retries only while online, so an offline failure ends the loop.
                new CourierLoadTask().execute();
            }
        }

        @Override
        protected ArrayList<Courier> doInBackground(Void... params) {
            return fetchCouriers(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Courier> result) {
            onCouriersLoaded(result);
        }
    }

    /**
     * Fetches the delivered-to answer for one URL in the background, with a progress dialog shown
     * meanwhile.
     */
    private class ParcelRequestTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog = new ProgressDialog(context);

        protected String fetchTracking(String... url) {
            // Only the first URL passed to execute is used. IO and JSON errors are printed and
            // give a null result.
            String requestUrl = url[0];
            String trackingResult = null;
            try {
                trackingResult = DeliveryStatusLoader.loadDeliveredTo(requestUrl);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return trackingResult;
        }

        @Override
        protected void onPreExecute() {
            // Show a progress dialog to indicate to the user that something is happening.
            // Below API 21 the dialog gets the custom progress layout
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            if(currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP){
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_while_tracking));
                progressDialog.show();
            } else {
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setMessage(getResources().getString(R.string.wait_while_tracking));
            }
        }

        /**
         * Ignores the result. The zip dialog reads the result through get(), and the activation
         * call does not use it.
         */
        protected void dismissProgress(String result) {
            progressDialog.cancel();
        }

        @Override
        protected String doInBackground(String... url) {
            return fetchTracking(url);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress(result);
        }
    }

    public void setCouriers(ArrayList<Courier> couriers) {
        this.courierList = couriers;
    }
}
