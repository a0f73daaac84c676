/*
 * Logs the user out in the background by returning to the user id kept before login, or by
 * requesting a fresh one from the server. LoginTask.saveSession writes "empty" into
 * restore_user_id when there is no earlier id. logout turns that into a server request and returns
 * either an id or a failure marker. handleLogoutResult then, on the UI thread, shows an error or
 * clears the token and restores the premium state from restore_premium. The listener is notified
 * in both cases.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask extends AsyncTask {
    private Activity activity;

    LogoutListener listener = null;

    public LogoutTask(Activity activity) {
        this.activity = activity;
    }

    // Callback with logout result.
    public interface LogoutListener {
        void onLoggedOut();
    }

    /**
     * No progress spinner is shown while logging out.
     */
    @Override
    protected void onPreExecute() {

    }

    /**
     * The parameters are ignored by logout; the copy only fits its signature.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return logout(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object logoutResult) {
        handleLogoutResult((String) logoutResult);
    }

    /**
     * Three outcomes, all written to preferences here on the background thread. "empty" asks the
     * server for a new id and stores it. If that request fails, the marker "problem_occured" is
     * returned. Any other stored value, including the default "null" text, is written back as
     * user_id. For example, restore_user_id "A" makes user_id "A" and returns the text "null",
     * which counts as success.
     */
    protected String logout(String... args) {
        String userId = "null";

        // LOG OUT

        String restoreUserId = AppPrefs.getPreference(activity, "restore_user_id", "null");

        if (restoreUserId.equals("empty")) {
            // Request a new user id from the server.
            userId = null;
            try {
                // Any network or parse failure, or a non-200 reply, leaves userId null.
                userId = requestLogout();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                Log.d("Prefernces getSetUserId Exception", e.getLocalizedMessage());
            }

            // SAVE INFO AND DELETE OLD USER INFO.
            if (userId != null) {
                // restore_user_id is reset to the text "null", so a second logout reuses whatever
                // that text leads to.
                AppPrefs.setPreference(activity, "user_id", userId);
                AppPrefs.setPreference(activity, "restore_user_id", "null");
            } else {
                // The marker must match the spelling that handleLogoutResult compares against.
                userId = "problem_occured";
            }
        } else {
            // restore flags and user id.
            AppPrefs.setPreference(activity, "user_id", restoreUserId);
            AppPrefs.setPreference(activity, "restore_user_id", "null");
        }

        return userId;
    }

    /**
     * Only the failure marker counts as an error. In that case the token and premium state are
     * left alone, so the user stays logged in, yet the listener is still called.
     */
    protected void handleLogoutResult(String userId) {
        // Show an error if the logout failed.
        if (userId.equals("problem_occured")) {
            // Build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Same pop_up layout as the login error, with the logout-failure texts.
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View dialogView = layoutInflater.inflate(R.layout.pop_up, null);
            ImageView icon = (ImageView) dialogView.findViewById(R.id.popup_cake_symbol);
            icon.setImageResource(R.drawable.warning_256_turqoise);
            TextView title = (TextView) dialogView.findViewById(R.id.popup_header);
            title.setText(activity.getResources().getString(R.string.log_out_not_successful_header));
            TextView message = (TextView) dialogView.findViewById(R.id.popup_message);
            message.setText(activity.getResources().getString(R.string.log_out_not_successful_message));
            Resources res = activity.getResources();
            // Positive button clicked
            builder.setPositiveButton(res.getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        }

        // Otherwise update the settings preferences.
        else {

            // Runs after logout has already restored user_id on the background thread.
            AppPrefs.linkDeviceToUserAsync(activity);

            // De-associate access token.
            AppPrefs.setPreference(activity, "access_token", "null");

            // HANDLE DATABASE PREMIUM CHANGE.
            if (AppPrefs.getPreference(activity, "restore_premium", "null").equals("1")) {
                // restore_premium "1", written by saveSession, restores premium; anything else,
                // including the default "null", clears it.
                AppPrefs.setPremium(activity);
            } else {
                AppPrefs.unsetPremium(activity);
            }
        }

        // Called after both success and failure.
        if (listener != null) {
            listener.onLoggedOut();
        }
    }

    /**
     * Posts with no body to users. It reads the reply as a JSON object and returns its user id
     * only for HTTP status 200, otherwise null. A body that is not JSON throws JSONException even
     * when the status is 200.
     */
    public static String requestLogout() throws IOException, JSONException {
        // Create the URL.
        String BASE_URL = "https://tracking-service.example/api/v3/";
        String USERS = "users";
        URL url = new URL(BASE_URL + USERS);
        String requestURLString = url.toString();

        // POST PROCESS
        // Initialize objects for HTTP POST request.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(requestURLString);
        HttpResponse httpResponse = httpclient.execute(httppost);

        InputStream inputStream = null;
        ReferralResult statusResult = null;
        JSONObject jsonResult = null;
        String jsonString = null;

        // Get input stream result from server.
        HttpEntity httpEntity = httpResponse.getEntity();
        inputStream = httpEntity.getContent();

        // Parse the result as JSON.
        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // The connection manager is shut down only after the body has been fully read.
            httpclient.getConnectionManager().shutdown();

            jsonString = stringBuilder.toString();
            jsonResult = new JSONObject(jsonString);
            statusResult = new ReferralResult(jsonResult);
        }

        // Return the user id only if the http status code is 200 (= success).
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            // Reached on any status other than exactly 200, including other 2xx codes.
            return null;
        } else {
            return statusResult.getUserId();
        }
    }

    public void setListener(LogoutListener listener) {
        this.listener = listener;
    }
}
