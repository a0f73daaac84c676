/*
 * Logs a user in to the tracking service in the background, then decides whether the new session
 * may be stored on this device. The task posts email and password, and on the UI thread it reads
 * user_id and token from the reply. On success it starts the inner PremiumCheckTask, which reads
 * the account's premium flag and device list. A non-premium account used on more than one device
 * is offered a purchase instead of being saved. saveSession writes ids, restore values, token and
 * server user details to AppPrefs, and only then notifies the LoginListener. The inner task writes
 * userId and accessToken into the outer instance, which is how saveSession and the purchase
 * callback see the server's values.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixbetia.parceltrack.exception.IabHelper;
import com.ixbetia.parceltrack.exception.IabResult;
import com.ixbetia.parceltrack.exception.Purchase;

public class LoginTask extends AsyncTask {
    private String logTag = "AsyncTaskLoginUser";
    private Activity activity;
    private String email;
    private String password;
    /**
     * Starts as the id passed by the caller, sent as the login query parameter; PremiumCheckTask's
     * constructor replaces it with the id from the login reply. accessToken stays null until that
     * point.
     */
    private String userId;
    private String accessToken;
    private ProgressDialog progressDialog;

    // Premium upgrade related fields
    IabHelper billingHelper;
    /**
     * When false, the upgrade button only shows a warning toast and never starts the purchase
     * flow.
     */
    boolean canPurchase = true;
    private String premiumSku;
    boolean loginFlag = false;

    /**
     * Notified only at the very end of saveSession, so a failed login, or a declined premium
     * dialog, never reaches onLoggedIn.
     */
    LoginListener listener = null;

    public LoginTask(Activity activity, String email, String password, String userId, IabHelper billingHelper, boolean canPurchase, String premiumSku) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.userId = userId;
        this.billingHelper = billingHelper;
        this. canPurchase = canPurchase;
        this.premiumSku = premiumSku;
    }

    // Callback with login result.
    public interface LoginListener {
        /**
         * Called on the thread that runs saveSession, after all preferences for the new session
         * are written.
         */
        void onLoggedIn();
    }

    /**
     * On Lollipop and newer the dialog is always created, but shown only while the activity is not
     * finishing. On older versions it is created only for a live activity, so progressDialog can
     * stay null; handleLoginResult allows for that. The older path shows the dialog before
     * applying the custom layout and the message.
     */
    @Override
    protected void onPreExecute() {
        // Initialize and show the spinner
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.logging_in_user));
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        } else {
            if (!activity.isFinishing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.show();
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setMessage(activity.getResources().getString(R.string.logging_in_user));
            }
        }
    }

    /**
     * The parameters are copied into a String array only to fit login's signature, which ignores
     * them, so execute can be called with no arguments; a non-String argument would make the copy
     * throw.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return login(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Runs on the UI thread with the raw response body, or null when the request failed.
     */
    @Override
    protected void onPostExecute(Object login) {
        handleLoginResult((String) login);
    }

    protected String login(String... args) {
        return requestLogin(email, password, userId);
    }

    /**
     * Success needs a JSON object holding both user_id and token. A null result, a body that is
     * not a JSON object, or a missing key all lead to the error dialog. For example,
     * {"user_id":"42","token":"t"} starts the premium check, while {"error":"x"} shows the dialog.
     */
    protected void handleLoginResult(String result) {
        JSONObject jsonLogin = null;
        try {
            if (result != null) {
                jsonLogin = new JSONObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonLogin != null && jsonLogin.has("user_id") && jsonLogin.has("token")) {
            // A failing read leaves the value null, and it is still handed on to PremiumCheckTask.
            String userId = null;
            String token = null;
            try {
                userId = jsonLogin.getString("user_id");
                token = jsonLogin.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The constructor runs before execute and copies the server's user id and token into
            // this task's fields.
            LoginTask.PremiumCheckTask premiumCheckTask = new LoginTask.PremiumCheckTask(activity
                    , userId, token);
            premiumCheckTask.execute();
        } else {
            // SHOW ERROR
            // Build the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The shared pop_up layout is reused with a warning icon and the login-failure texts.
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View dialogView = layoutInflater.inflate(R.layout.pop_up, null);
            ImageView icon = (ImageView) dialogView.findViewById(R.id.popup_cake_symbol);
            icon.setImageResource(R.drawable.warning_256_turqoise);
            TextView title = (TextView) dialogView.findViewById(R.id.popup_header);
            title.setText(activity.getResources().getString(R.string.log_in_not_successful_header));
            TextView message = (TextView) dialogView.findViewById(R.id.popup_message);
            message.setText(activity.getResources().getString(R.string.log_in_not_successful_message));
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

        // The spinner is closed in both branches, right after the premium check is started rather
        // than when it ends. Errors from cancel are ignored, and the reference is always cleared.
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
     * Posts {"email":...,"password":...} to users/login with user_id as a query parameter. It
     * returns the whole body whatever the HTTP status, or null on any exception, so the caller
     * decides success from the content alone.
     */
    public static String requestLogin(String email, String password, String userId) {
        final String URL = "https://tracking-service.example/api/v3/";
        final String USERS = "users";
        String LOGIN = "login";
        final String USER_ID = "user_id";
        final String REQUEST_URL = Uri.parse(URL).buildUpon()
                .appendPath(USERS)
                .appendPath(LOGIN)
                .appendQueryParameter(USER_ID, userId)
                .build()
                .toString();

        InputStream inputStream = null;
        String result = null;
        HttpClient httpClient;
        try {
            httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(REQUEST_URL);
            // Build JSON string.
            JSONObject json = new JSONObject();
            json.accumulate("email", email);
            json.accumulate("password", password);
            String jsonString = json.toString();
            // The charset argument makes non-ASCII emails or passwords go out as UTF-8 bytes.
            StringEntity se = new StringEntity(jsonString, "UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            // A blocking network call, so this method must run off the UI thread, as
            // doInBackground does.
            HttpResponse httpResponse = httpClient.execute(httpPost);

            HttpEntity responseEntity = httpResponse.getEntity();
            inputStream = responseEntity.getContent();
            if (inputStream != null) {
                result = readStream(inputStream);
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into text, so the log call always gets
            // a message.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Lines are joined without their line breaks; for a JSON body that changes no value. The
     * stream is closed only after the last line has been read.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String output = "";
        String line = "";
        while ( (line = br.readLine()) != null ) {
            output += line;
        }
        is.close();
        return output;
    }

    /**
     * Second background step. It runs only after a login reply with both id and token.
     */
    private class PremiumCheckTask extends AsyncTask<String, Integer, Boolean> {
        private Activity activity;
        private Context context;

        PremiumCheckTask(Context context, String userId, String accessToken) {
            this.context = context;
            // The context must be an Activity; LoginTask always passes its own activity.
            this.activity = (Activity) context;
            LoginTask.this.userId = userId;
            LoginTask.this.accessToken = accessToken;
        }

        @Override
        protected Boolean doInBackground(String[] params) {
            return checkPremium(params);
        }

        @Override
        protected void onPostExecute(Boolean needsPremium) {
            showPremiumDialog(needsPremium);
        }

        /**
         * Returns true only when the account's premium flag is "0" and the server lists more than
         * one device. For example, flag "0" with two devices gives true, flag "0" with one device
         * gives false, and flag "1" always gives false.
         */
        protected Boolean checkPremium(String[] args) {
            ReferralResult referralResult = null;
            boolean needsPremium = false;
            try {
                referralResult = fetchUserInfo(context, userId);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                Log.d("Prefs getSetUserId Ex", e.getLocalizedMessage());
            }

            // Check premium.
            if (referralResult.getPremiumFlag().equals("0")) {
                // CHECK IF ACCOUNT IS USED BY MULTIPLE DEVICES.
                int deviceCount = 0;
                // A network or parse failure here leaves the count at 0, so the account is treated
                // as single-device and the session is saved.
                try {
                    deviceCount = fetchDeviceCount(context, userId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.d("Prefs getSetUserId Ex", e.getLocalizedMessage());
                }

                // An account used on more than one device needs premium.
                // note: the session is not saved until this check is passed.
                if (deviceCount > 1) {
                    // Only this branch holds back saveSession; every other outcome stores the
                    // session at once.
                    needsPremium = true;
                } else {
                    needsPremium = false;
                }
            } else {
                needsPremium = false;
            }
            return needsPremium;
        }

        protected void showPremiumDialog(Boolean needsPremium) {
            // UNPREMIUM CASE.
            if (needsPremium == true) {
                // Build the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // In this branch the session is stored only if a premium purchase later succeeds
                // in purchaseListener.
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View dialogView = layoutInflater.inflate(R.layout.pop_up, null);
                ImageView icon = (ImageView) dialogView.findViewById(R.id.popup_cake_symbol);
                icon.setImageResource(R.drawable.illustration_premium_popup_reduced);
                TextView title = (TextView) dialogView.findViewById(R.id.popup_header);
                title.setText(activity.getResources().getString(R.string.popup_login_needs_premium_header));
                TextView message = (TextView) dialogView.findViewById(R.id.popup_message);
                message.setText(activity.getResources().getString(R.string.popup_login_needs_premium_text));
                Resources res = activity.getResources();
                // Positive button clicked
                builder.setPositiveButton(res.getString(R.string.log_out_are_you_sure_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Check if there is an active network connection.
                                AppPrefs.checkNetworkConnection(activity);
                                // With no network after the check, the click does nothing more and
                                // the dialog closes.
                                if (AppPrefs.isNetworkAvailable(context)) {
                                    Log.d(logTag, "Upgrade button clicked; launching purchase flow for upgrade.");

                                    if (!canPurchase) {
                                        Toast toast = Toast.makeText(context, R.string.warning_mhelper_premium, Toast.LENGTH_SHORT);
                                        toast.show();
                                    } else {
                                        // The helper's async operation is ended first, then the
                                        // purchase flow starts; its result arrives in
                                        // purchaseListener.
                                        billingHelper.endAsyncOperation();
                                        billingHelper.launchPurchaseFlow(activity, premiumSku, 10119, purchaseListener, "");
                                    }
                                }
                            }
                        }
                );
                // Cancelling closes the dialog without saving the session, so the login ends
                // without onLoggedIn.
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );

                // Create and show the underlying dialog.
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.getWindow().setBackgroundDrawableResource(R.color.white);
            } else {
                // Uses the userId and accessToken fields that this task's constructor set from the
                // login reply.
                saveSession(context, accessToken, userId);
            }
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Steps run in order: ignore when the helper is gone, stop on a failed result or failed
        // verification, and complete the login only for the premium SKU. A purchase of any other
        // SKU leaves the session unsaved.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                return;
            }
            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(logTag, "Purchase successful.");

            if (purchase.getSku().equals(premiumSku)) {
                // bought the premium upgrade!
                Log.d(logTag, "Purchase is premium upgrade. Congratulating user.");
                showAlert(activity.getResources().getString(R.string.thanks_for_premium));

                Log.d(logTag, "Firebase informed about purchase.");

                Log.d(logTag, "Premium Purchase posted to parceltrack server.");
                    // The purchase is reported to the server before saveSession, whose user fetch
                    // then sets the local premium flag from the server's record.
                    AppPrefs.sendPremiumPurchased(activity, userId);

                    saveSession(activity, accessToken, userId);
            }
        }
    };

    boolean verifyPurchase(Purchase purchase) {
        // Extract the "payload" from the Purchase object.
        String payload = purchase.getDeveloperPayload();
        return true;
    }

    void logError(String msg) {
        Log.e(logTag, "**** TrivialDrive Error: " + msg);
    }

    // Creates an alert message.
    void showAlert(String message) {
        // Creates AlertDialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(logTag, "Showing alert dialog: " + message);
        // The builder creates and shows the dialog; the shared styling is applied after that.
        AlertDialog dialog = bld.show();
        // Add Alert styling.
        DeliveryDates deliveryDates = new DeliveryDates();
        deliveryDates.styleAlertDialog(dialog);
        dialog.show();
    }

    // Stores the session and the user details in the preferences.
    public void saveSession(Context context, String accessToken, String userId) {

        // restore_user_id keeps the id to return to at logout. If the stored id is already this
        // user's, it is set to "empty", which tells LogoutTask to ask the server for a fresh id.
        // For example, stored "A" and login as "B" gives restore_user_id "A" and user_id "B". The
        // check reads this.userId, which both callers also pass in.
        String oldUserId = AppPrefs.getUserId(context);
        if (this.userId.equals(oldUserId)) {
            AppPrefs.setPreference(context, "restore_user_id", "empty");
            AppPrefs.setPreference(context, "user_id", userId);
        } else {
            AppPrefs.setPreference(context, "restore_user_id", oldUserId);
            AppPrefs.setPreference(context, "user_id", userId);
        }

        // The premium state from before the login is kept so that LogoutTask can restore it.
        if (AppPrefs.isPremium(context)) {
            AppPrefs.setPreference(context, "restore_premium", "1");
        } else {
            AppPrefs.setPreference(context, "restore_premium", "0");
        }

        // Set the access token.
        AppPrefs.setPreference(context, "access_token", accessToken);

        // Called after the new user id and token are stored.
        AppPrefs.linkDeviceToUserAsync(context);

        // If fetching the user fails, name, email and premium flag keep their old values, but the
        // listener is still notified.
        try {
            // Retrieve the user info from the server.
            ReferralResult userInfo = AppPrefs.fetchUser(context);

            // Set the user name and email in preferences.
            AppPrefs.setPreference(context, "user_name", userInfo.getUserName());
            AppPrefs.setPreference(context, "user_email", userInfo.getUserEmail());

            // HANDLE DATABASE PREMIUM CHANGE.
            if (userInfo.getPremiumFlag().equals("1")) {
                // A flag of "1" sets premium; any other value clears it.
                AppPrefs.setPremium(context);
            } else {
                AppPrefs.unsetPremium(context);
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onLoggedIn();
        }
    }

    /**
     * Requests users/me for the given id. It returns null when no stream came back, and throws
     * JSONException when the body is not a JSON object. The response status is not checked.
     */
    public static ReferralResult fetchUserInfo(Context context, String userId) throws IOException, JSONException {
        String userResultString = null;
        // Create the URL for the user info request.
        final String BASE_URL = "https://tracking-service.example/api/v3/";
        final String USERS = "users";
        final String ME = "me";
        final String USER_ID = "user_id";
        final String REQUEST_USERS_URL = Uri.parse(BASE_URL).buildUpon()
                .appendPath(USERS)
                .appendPath(ME)
                .appendQueryParameter(USER_ID, userId)
                .build().toString();

        // Get the user request result as a stream.
        InputStream inputStream = LoginTask.httpGet(REQUEST_USERS_URL);

        // Return nothing if there is no response.
        if (inputStream == null) {
            return null;
        }

        // Read the response.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sbUserResult = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sbUserResult.append(line);
        }
        userResultString = sbUserResult.toString();
        JSONObject jsonUser = new JSONObject(userResultString);
        return new ReferralResult(jsonUser);
    }

    /**
     * Requests the devices list for the user. The body must be a JSON array, and its length is the
     * count: ["d1","d2"] gives 2. It returns 0 when no stream came back.
     */
    public static int fetchDeviceCount(Context context, String userId) throws IOException, JSONException {
        String deviceResultString = null;
        // Create the URL for the device list request.
        final String BASE_URL = "https://tracking-service.example/api/v3/";
        final String DEVICES = "devices";
        final String USER_ID = "user_id";
        final String REQUEST_DEVICES_URL = Uri.parse(BASE_URL).buildUpon()
                .appendPath(DEVICES)
                .appendQueryParameter(USER_ID, userId)
                .build().toString();

        // Get the device request result as a stream.
        InputStream inputStream = LoginTask.httpGet(REQUEST_DEVICES_URL);

        // Return nothing if there is no response.
        if (inputStream == null) {
            return 0;
        }

        // Read the response.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sbDeviceResult = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sbDeviceResult.append(line);
        }
        deviceResultString = sbDeviceResult.toString();
        JSONArray jsonDeviceArray = new JSONArray(deviceResultString);

        int deviceCount = jsonDeviceArray.length();
        return deviceCount;
    }

    /**
     * Returns the response body stream whatever the status code, or null on any exception. The
     * caller reads the stream.
     */
    public static InputStream httpGet(String url) {
        InputStream inputStream = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            inputStream = httpResponse.getEntity().getContent();
        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inputStream;
    }

    /**
     * Must be set before saveSession runs, so in practice before execute.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
