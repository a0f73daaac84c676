package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/*
    edit sender and content of a parcel, delete parcel.
*/

public class ParcelEditActivity extends AppCompatActivity {

    String TAG = "ParcelEditActivity";
    Context appContext;
    String authToken;
    private String userId;
    /**
     * This is static so the static putParcel can reach an Activity for dialogs. It holds whichever
     * edit screen was created last.
     */
    private static Activity editActivity;
    private String trackingNumber;
    private String parcelId;
    private android.widget.TextView deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        userId = ParcelTrackApi.getUserId(this);

        setContentView(R.layout.activity_parcel_edit);

        editActivity = this;
        appContext = this;

        authToken = ((ParcelTrackApplication)appContext.getApplicationContext()).getToken();
        ((ParcelTrackApplication)appContext.getApplicationContext()).setToken(TAG);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        TrackedParcel singleparcel = (TrackedParcel) b.getParcelable("com.incremental.parceltrack.ParcelModel");

        android.widget.EditText courierAndNumber = (android.widget.EditText)findViewById(R.id.edit_courier_and_tracking_id);

        // These are kept in fields because the delete listener and the background tasks read them
        // after onCreate returns.
        trackingNumber = singleparcel.getTrackingNumber();
        parcelId = singleparcel.getIdentifier();

        courierAndNumber.setText(singleparcel.getCourierId() + " - " + singleparcel.getTrackingNumber());
        // A null key listener leaves the courier and number visible but not editable. Only sender
        // and content can change.
        courierAndNumber.setKeyListener(null);

        android.widget.EditText editTextSender = (android.widget.EditText)findViewById(R.id.edit_sender);
        editTextSender.setText(singleparcel.getSenderName());

        android.widget.EditText editTextContent = (android.widget.EditText)findViewById(R.id.edit_content);
        editTextContent.setText(singleparcel.getContent());

        deleteButton = (android.widget.TextView)findViewById(R.id.edit_delete_parcel);
        deleteButton.setFocusable(true);
        deleteButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());

                android.widget.TextView tv = new android.widget.TextView(editActivity);
                tv.setText(ParcelEditActivity.this.getResources().getString(R.string.edit_parcel_delete_alert));
                tv.setPadding(10, 10, 10, 10);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(18);

                alertDialog.setView(tv);

                alertDialog.setNegativeButton(R.string.negative_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.setPositiveButton(R.string.positive_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For parcelId "42" and userId "7", the path and query are
                                // ".../parcels/42/deleted?user_id=7".
                                Uri uri = Uri.parse("https://shipment-tracker.example/api/v3/parcels").buildUpon()
                                        .appendPath(parcelId).appendPath("deleted")
                                        .appendQueryParameter("user_id", userId)
                                        .build();
                                String query = uri.toString();

                                // The request runs in the background. The screen goes to
                                // MainActivity before any reply arrives, and DeleteParcelTask
                                // shows the outcome once it does.
                                if (isNetworkAvailable()) {
                                    new DeleteParcelTask().execute(new String[]{query});

                                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                                    // CLEAR_TASK with NEW_TASK makes MainActivity the only
                                    // activity in a fresh task, so back cannot return to this
                                    // parcel's screens.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                    finish();

                                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                                }

                                if(!isNetworkAvailable()){
                                    Toast.makeText(getBaseContext(),getString(R.string.no_connection_warning_parcel_edit), Toast.LENGTH_LONG).show();
                                    dialog.cancel();
                                }
                            }
                        });

                AlertDialog alert = alertDialog.show();
                DateUtils dUtils = new DateUtils();
                dUtils.styleAlertDialog(alert);
                alert.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.parcel_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_parcel_edit_save) {

            // checkConnection only shows a dialog. isNetworkAvailable decides whether the save
            // goes ahead, and when offline the method returns false and the screen stays open.
            checkConnection(this);
            if (isNetworkAvailable()) {
                String connectionQuery = ParcelTrackApi.buildDeviceQuery(getBaseContext());
                Uri uri = Uri.parse("https://shipment-tracker.example/api/v3/parcels").buildUpon().appendPath(parcelId).appendQueryParameter("user_id", userId).build();
                // buildDeviceQuery's output is appended verbatim after the user_id parameter.
                String query = uri.toString() + connectionQuery;

                new SaveParcelTask().execute(new String[]{query});

                // The caller receives the parcel edited locally from the fields, not the server
                // reply. The details screen therefore updates whatever the PUT later returns.
                Intent intent = getIntent();
                Bundle b = intent.getExtras();
                TrackedParcel singleparcel = (TrackedParcel) b.getParcelable("com.incremental.parceltrack.ParcelModel");

                android.widget.EditText editTextSender = (android.widget.EditText) findViewById(R.id.edit_sender);
                android.widget.EditText editTextContent = (android.widget.EditText) findViewById(R.id.edit_content);

                singleparcel.setSenderName(editTextSender.getText().toString());
                singleparcel.setContent(editTextContent.getText().toString());

                intent = new Intent();

                intent.putExtra("com.incremental.parceltrack.ParcelModel", singleparcel);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                setResult(RESULT_OK,intent);

                finish();

                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                return true;
            }
            return false;
        }

        if (itemId == android.R.id.home) {

            onBackPressed();
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
    }

    private class SaveParcelTask extends android.os.AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            // execute gets a String[], and varargs passes that array itself as params, so this
            // cast holds.
            return runRequest((String[])params);
        }

        protected String runRequest(String... request) {

            String tNumber = trackingNumber;
            // The fields are read when the task runs, not when Save was pressed.
            android.widget.EditText editTextSender = (android.widget.EditText)findViewById(R.id.edit_sender);
            android.widget.EditText editTextContent = (android.widget.EditText)findViewById(R.id.edit_content);

            // Only sender and content reach the JSON body. The tracking number set here is never
            // sent.
            TrackedParcel currentParcel = new TrackedParcel();
            currentParcel.setTrackingNumber(tNumber);
            currentParcel.setSenderName(editTextSender.getText().toString());
            currentParcel.setContent(editTextContent.getText().toString());

            return ParcelEditActivity.putParcel(request[0], currentParcel);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result means the request failed, so success is only told once the server answered.
            Toast.makeText(getApplicationContext(), getString(result != null ? R.string.parcel_edit_success : R.string.warning_something_is_null),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This PUTs sender and content as JSON and returns the response body as one string. It returns
     * null when the entity has no stream or when any exception occurs, and exceptions are only
     * logged.
     */
    public static String putParcel(String url, TrackedParcel parcel){

        String result = null;

        InputStream inputStream = null;

        String json = "";

        try {

            // 1. create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // 2. make PUT request to the given URL
            HttpPut httpPut = new HttpPut(url);

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // A null parcel, as the delete request passes, sends an empty object.
            if (parcel != null) {
                jsonObject.accumulate("sender", parcel.getSenderName());
                jsonObject.accumulate("content", parcel.getContent());
            }

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json, "UTF-8");

            // 6. set httpPut Entity
            httpPut.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Content-type", "application/json");

            // 8. Execute PUT request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPut);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputStream to string
            if(inputStream != null) {
                result = convertInputStreamToString(inputStream);
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(editActivity);
                builder.setMessage(editActivity.getResources().getString(R.string.warning_something_is_null));
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.show();
                DateUtils dUtils = new DateUtils();
                dUtils.styleAlertDialog(alert);
                alert.show();
            }

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }

        // 11. return result
        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException{

        // Lines are joined without separators, so a multi-line body comes back as one line.
        // Decoding uses the platform default charset.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while((line = bufferedReader.readLine()) != null) result += line;

        // The stream is closed only when reading finishes without an exception.
        inputStream.close();
        return result;
    }

    private class DeleteParcelTask extends android.os.AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

                return runRequest((String[]) params);
        }

        protected String runRequest(String... request) {

            return ParcelEditActivity.putParcel(request[0], null);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result means the request failed, so success is only told once the server answered.
            Toast.makeText(getApplicationContext(), getString(result != null ? R.string.parcel_delete_success : R.string.warning_something_is_null),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is true only when an active network exists and reports connected. With no network it is
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * This shows the no-connection dialog when the context is null or nothing is connected. It
     * never stops the caller.
     */
    public void checkConnection(Context context){

        NetworkInfo activeNetworkInfo = null;
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager)context.getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }

        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            showNoConnectionDialog(context);
        }
    }

    public void showNoConnectionDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = getString(R.string.no_connection_warning_title);
        String text  = getString(R.string.no_connection_warning_parcel_edit);

        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text)
                .setPositiveButton(getResources().getString(R.string.ok_button),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        AlertDialog alert = builder.show();
        DateUtils dUtils = new DateUtils();
        dUtils.styleAlertDialog(alert);
        alert.show();
    }
}
