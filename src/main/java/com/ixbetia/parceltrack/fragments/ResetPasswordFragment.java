/*
 * Lets the user request a password-reset email for an address typed into a form. The button
 * handler builds the reset URL from ApiHost.base() and the stored user id, then starts a
 * PasswordResetTask. The task shows a progress dialog, posts the email as JSON in the background
 * through requestPasswordReset, and on completion closes the dialog, goes back and shows a
 * confirmation popup. That popup appears whatever the server returned, including null after a
 * network error.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment {



    Context context;
    Activity activity;
    EditText emailField;

    public ResetPasswordFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = this.getActivity();
        View v = inflater.inflate(R.layout.fragment_password_reset, container, false);

        emailField = (EditText) v.findViewById(R.id.restore_password_email);

        Button buttonPasswordReset = (Button) v.findViewById(R.id.button_restore_password_next);
        buttonPasswordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = User.Companion.getStoredUserId();

                String url = Uri.parse(ApiHost.base() + "/api/v3/").buildUpon()
                        .appendPath("users")
                        .appendPath("reset_password")
                        .appendQueryParameter("user_id",userId)
                        .build().toString();

                // The email is sent as typed; this screen does no format check.
                String email = emailField.getText().toString();

                // Each press starts a new task and sends another request.
                new PasswordResetTask(url, email).execute();
            }
        });

        return v;
    }


    /**
     * Non-static so it can use the fragment's context, activity and resources. AsyncTask requires
     * it to be created and executed on the main thread, which the click handler does.
     */
    private class PasswordResetTask extends AsyncTask<String, String, String> {

        private String email, url;
        /**
         * Built when the task is constructed, from the context set in onCreateView; onPreExecute
         * replaces it on Lollipop and later.
         */
        private ProgressDialog progressDialog = new ProgressDialog(context);



        public PasswordResetTask(String url, String email){
            this.url = url;
            this.email = email;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {

            // On Lollipop and later the dialog gets its message before it is shown; on older
            // versions it is shown first, then its content is set to the progress_dialog layout
            // and the message is set. Neither branch shows it while the activity is finishing.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.sending_email_to_reset));
                if (!activity.isFinishing())
                    progressDialog.show();
            }
            else {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.progress_dialog);
                    progressDialog.setMessage(getResources().getString(R.string.sending_email_to_reset));
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResultDialog(result);

        }

        /**
         * The execute parameters are ignored; url and email come from the constructor.
         */
        protected String sendRequest(String...params){
            return requestPasswordReset(url, email);
        }

        /**
         * The result is not inspected: the same confirmation popup appears after success, an error
         * reply or a null result.
         */
        protected void showResultDialog(String result) {


            try {
                if (progressDialog!= null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (IllegalArgumentException ae) {
                // ignored, the result dialog is shown in finally
            } catch (Exception e) {
                // ignored, the result dialog is shown in finally
            } finally {
                progressDialog = null;

                // Goes back first, unless the user has already left the screen. The alert is
                // attached to the activity, so it stays visible after the fragment is left.
                if (isAdded()) getActivity().onBackPressed();
                // Built on the activity captured in onCreateView, so it does not depend on the
                // fragment still being added.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View popupView = LayoutInflater.from(activity).inflate(R.layout.pop_up, null);
                ImageView popupCakeSymbol = (ImageView) popupView.findViewById(R.id.popup_cake_symbol);
                popupCakeSymbol.setImageResource(R.drawable.warning_256_turqoise);
                TextView popupHeader = (TextView) popupView.findViewById(R.id.popup_header);
                popupHeader.setText(activity.getResources().getString(R.string.sending_email_to_reset_dialog_header));
                TextView popupMessage = (TextView) popupView.findViewById(R.id.popup_message);
                popupMessage.setText(activity.getResources().getString(R.string.sending_email_to_reset_dialog_message));
                builder.setPositiveButton(activity.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setView(popupView);
                AlertDialog dlg = builder.create();
                // Outside touches don't dismiss the popup; the OK button or the back key does.
                dlg.setCanceledOnTouchOutside(false);
                dlg.show();
                dlg.getWindow().setBackgroundDrawableResource(R.color.white);
            }

        }
    }


    /**
     * Posts {"email": email} as UTF-8 JSON on a new client and returns the whole response body as
     * one string, whatever the status code. Any exception, from the network or from building the
     * JSON, is logged and gives null; a response without a body also gives null.
     */
    public static String requestPasswordReset(String url, String email){


        InputStream inputStream = null;
        String result = null;
        try {

            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            String json = "";

            // build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("email",email);

            // convert JSONObject to JSON to String
            json = jsonObject.toString();

            // set json to StringEntity
            StringEntity se = new StringEntity(json, "UTF-8");

            // set httpPost Entity
            httpPost.setEntity(se);

            // Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");



            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null){
                result = readStream(inputStream);
            }

        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;

    }

    /**
     * Reads every line and joins them with no separator, so a reply of "a" and "b" on two lines
     * becomes "ab", then closes the stream once reading ends. An IOException goes up to
     * requestPasswordReset, which logs it and returns null.
     */
    private static String readStream(InputStream in) throws IOException{

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        String line = "";
        String result = "";
        while((line = reader.readLine()) != null){
            result += line;
        }
        in.close();

        return result;

    }
}
