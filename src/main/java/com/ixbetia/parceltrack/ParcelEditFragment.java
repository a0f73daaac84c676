/*
 * Lets the user view and edit a parcel's sender and content, and delete the parcel. The parcel
 * comes from setParcel, or else from MainActivity's current selection. getEditedParcel writes the
 * inputs back into the parcel that was set. Deletion asks for confirmation, sends the request in
 * the background through DeleteParcelTask, restarts MainActivity in a cleared task and later shows
 * a toast with the outcome.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Edit or delete a parcel in the fragment.
 */
public class ParcelEditFragment extends Fragment {

    private EditText senderInput;
    private EditText contentInput;
    private String userId;
    private String parcelId;
    private TextView deleteButton;
    private TrackedParcel parcel;
    /**
     * Static, so it holds the activity of the most recently created instance; onCreateView and the
     * delete flow use it.
     */
    private static Activity activity;
    private Context context;
    String logTag = "ParcelEditFragment";
    String screenName = logTag;
    String sessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = getActivity();
        sessionId = ((ParcelTrackApplication)context.getApplicationContext()).getSessionId();
        ((ParcelTrackApplication)context.getApplicationContext()).trackScreen(screenName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_parcel_edit, container, false);
        // Read each time the view is built and used later in the delete URL.
        userId = ParcelTrackApi.getUserId(activity);

        final TrackedParcel parcel = this.parcel;
        EditText trackingIdInput = (EditText) v.findViewById(R.id.edit_courier_and_tracking_id);

        TrackedParcel selectedParcel;

        // Without a parcel from setParcel, the host must be MainActivity, because its selection is
        // used.
        if (parcel == null) {
            selectedParcel = ((MainActivity)getActivity()).getSelectedParcel();
        } else {
            selectedParcel = parcel;
        }

        if (selectedParcel != null) {
            // Kept for the delete URL; when no parcel is found it keeps its earlier value.
            parcelId = selectedParcel.getIdentifier();
            // Example: courier "abc" and tracking number "123" show as "abc - 123".
            trackingIdInput.setText(selectedParcel.getCourierId() + " - " + selectedParcel.getTrackingNumber());

            // A null key listener stops typing, so the tracking id cannot be edited.
            trackingIdInput.setKeyListener(null);

            senderInput = (EditText)v.findViewById(R.id.edit_sender);
            senderInput.setText(selectedParcel.getSenderName());

            contentInput = (EditText)v.findViewById(R.id.edit_content);
            contentInput.setText(selectedParcel.getContent());
        }

        // Looked up again so both fields are set even when no parcel was found.
        senderInput = (EditText) v.findViewById(R.id.edit_sender);
        contentInput = (EditText) v.findViewById(R.id.edit_content);

        deleteButton = (TextView) v.findViewById(R.id.edit_delete_parcel);
        deleteButton.setFocusable(true);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showDeleteDialog();
            }
        });

        return v;
    }

    private class DeleteParcelTask extends AsyncTask<String, Void, String> {

        protected String sendDeleteRequest(String... url) {
            String deleteUrl = url[0];
            return sendDelete(deleteUrl);
        }

        @Override
        protected String doInBackground(String... url) {
            return sendDeleteRequest(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // indicate user, whether the delete request was processed
            Toast.makeText(context.getApplicationContext(), context.getString(result != null ? R.string.parcel_delete_success : R.string.warning_something_is_null), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This sends a PUT to the given URL. It returns an empty string on success, and null when the
     * server rejects the request or any exception occurs, which is only logged.
     */
    public static String sendDelete(String url){

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPut httpDel = new HttpPut(url);
            // Any status of 300 or more counts as rejected. Example: 204 returns "", while 404
            // returns null.
            if (httpClient.execute(httpDel).getStatusLine().getStatusCode() >= 300) return null;
        } catch (Exception e) {
            Log.d("Delete Parcel", "" + e.getLocalizedMessage());
            return null;
        }

        return "";
    }

    public boolean isNetworkAvailable() {
        // Uses the context stored in onCreate rather than the current activity.
        Context context = this.context;
        ConnectivityManager cm = null;
        NetworkInfo activeNetwork = null;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void setParcel(TrackedParcel parcel) {
        this.parcel = parcel;
    }

    /**
     * Works only on the parcel passed to setParcel, not on MainActivity's selection, so setParcel
     * must have been called. It changes that object in place and returns it.
     */
    public TrackedParcel getEditedParcel() {
        TrackedParcel parcel = this.parcel;
        parcel.setSenderName(senderInput.getText().toString());
        parcel.setContent(contentInput.getText().toString());
        return parcel;
    }

    void showDeleteDialog() {
        Builder builder = new Builder(context);
        builder.setMessage(R.string.edit_parcel_delete_alert);
        builder.setNegativeButton(R.string.negative_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(R.string.positive_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Builds parcels/<parcelId>/deleted with the user_id query parameter.
                        Uri uri = Uri.parse("https://parcels-api.example/api/v3/parcels").buildUpon().appendPath(parcelId).appendPath("deleted").appendQueryParameter("user_id", userId).build();
                        String url = uri.toString();

                        if (isNetworkAvailable()) {
                            // The request is not awaited. Navigation happens before the server
                            // answers, and DeleteParcelTask tells the outcome once it does.
                            new DeleteParcelTask().execute(url);
                            Intent upintent = new Intent(context, MainActivity.class);
                            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                            actionBar.a(R.drawable.menu_drawer_white);
                            // NEW_TASK together with CLEAR_TASK starts MainActivity as the only
                            // activity in a fresh task.
                            upintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // reset the list dirty flag
                            ((ParcelTrackApplication)context.getApplicationContext()).setListDirty(false);
                            activity.finish();
                            startActivity(upintent);
                        }
                        // Checked again separately; when offline, a toast replaces the delete and
                        // the dialog is cancelled.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(context, getString(R.string.no_connection_warning_parcel_edit), Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }

                    }
                });
        Log.d(logTag, "Showing delete alert dialog on ParcelEditFragment");
        // builder.show() displays the dialog. It is then styled and shown again, the same pattern
        // the details fragment uses.
        AlertDialog alertDialog = builder.show();
        DeliveryDates dateFormatter = new DeliveryDates();
        dateFormatter.styleAlertDialog(alertDialog);
        alertDialog.show();

    }
}
