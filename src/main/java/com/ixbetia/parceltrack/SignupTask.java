/*
 * Registers a new account in the background by posting the form fields as JSON to users/signup.
 * The task's result is the HTTP status code as text, or null when the request failed. On the UI
 * thread, "200" passes the credentials and user id to the SignupListener, and anything else shows
 * an error dialog. The progress spinner is closed in both cases.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SignupTask extends AsyncTask {
    private Activity activity;
    private String email;
    private String password;
    private String username;
    private String firstName;
    private String lastName;
    private String userId;
    private ProgressDialog progressDialog;

    /**
     * Called only for a "200" result; with no listener set, a successful signup just closes the
     * spinner.
     */
    SignupListener listener = null;

    public SignupTask(Activity activity, String email, String password, String username, String firstName, String lastName, String userId) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
    }

    // Callback with signup result.
    public interface SignupListener {
        /**
         * Receives the same email, password and user id that were sent to the server.
         */
        void onSignedUp(Activity activity, String email, String password, String userId);
    }

    /**
     * Same spinner handling as LoginTask: on older versions, and while the activity is finishing,
     * progressDialog can stay null.
     */
    @Override
    protected void onPreExecute() {
        // Initialize and show the spinner
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.signing_up_user));
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        } else {
            if (!activity.isFinishing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setMessage(activity.getResources().getString(R.string.signing_up_user));
            }
        }
    }

    /**
     * The parameters are ignored by signup; the copy only fits its signature.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return signup(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object signup) {
        handleSignupResult((String) signup);
    }

    /**
     * All data comes from the constructor fields.
     */
    protected String signup(String... args) {
        return requestSignup(email, password, username, firstName, lastName, userId);
    }

    protected void handleSignupResult(String result) {
        // Comparing from the literal also handles a null result. Only exactly "200" counts: a
        // reply of 201 gives "201" and the error dialog.
        if ("200".equals(result)) {
            if (listener != null) {
                listener.onSignedUp(activity, email, password, userId);
            }
        } else {
            // SHOW ERROR
            // Build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View dialogView = layoutInflater.inflate(R.layout.pop_up, null);
            ImageView icon = (ImageView) dialogView.findViewById(R.id.popup_cake_symbol);
            icon.setImageResource(R.drawable.warning_256_turqoise);
            TextView title = (TextView) dialogView.findViewById(R.id.popup_header);
            title.setText(activity.getResources().getString(R.string.sign_in_not_successful_header));
            TextView message = (TextView) dialogView.findViewById(R.id.popup_message);
            message.setText(activity.getResources().getString(R.string.sign_in_not_successful_message));
            Resources res = activity.getResources();
            // Positive button clicked
            builder.setPositiveButton(res.getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );

            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        }

        // Errors from cancel are ignored, and the reference is always cleared.
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (final Exception e) {
        } finally {
            progressDialog = null;
        }
    }

    /**
     * user_id is sent both as a query parameter and in the JSON body. The response body is never
     * read; only the status code matters.
     */
    public static String requestSignup(String email, String password, String username, String firstName, String lastName, String userId) {
        final String URL = "https://tracking-service.example/api/v3/";
        final String USERS = "users";
        String SIGNUP = "signup";
        final String USER_ID = "user_id";
        final String REQUEST_URL = Uri.parse(URL).buildUpon()
                .appendPath(USERS)
                .appendPath(SIGNUP)
                .appendQueryParameter(USER_ID, userId)
                .build()
                .toString();

        String statusCode = null;
        HttpClient httpClient;
        try {
            httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(REQUEST_URL);
            // Build JSON string.
            JSONObject json = new JSONObject();
            json.accumulate("email", email);
            json.accumulate("password", password);
            json.accumulate("username", username);
            json.accumulate("firstname", firstName);
            json.accumulate("lastname", lastName);
            json.accumulate("user_id", userId);
            String jsonString = json.toString();
            // The charset argument sends names and passwords as UTF-8 bytes.
            StringEntity se = new StringEntity(jsonString, "UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // A blocking call, so this method must run off the UI thread.
            HttpResponse httpResponse = httpClient.execute(httpPost);

            statusCode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            // Skipped when an exception is thrown before it, in which case the result stays null.
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            // String.valueOf makes a null exception message loggable.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return statusCode;
    }

    /**
     * Must be set before the task finishes, so in practice before execute.
     */
    public void setListener(SignupListener listener) {
        this.listener = listener;
    }
}
