/*
 * Shows an email and password form that logs the user in against the backend, and a button that
 * opens the password reset screen. login posts the credentials as JSON and hands the answer to
 * LoginCallback on an OkHttp worker thread. That callback checks the reply, refuses free accounts
 * already used on more than one device, stores the new user id and starts loading the user.
 * LoginCallback is also the Function1 given to RegisteredUserLoadedCallback; its invoke runs
 * LogoutResultRunnable on the UI thread. Every dialog is posted with runOnUiThread because the
 * callbacks arrive off the main thread.
 */
package com.ixbetia.parceltrack.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.app.ApiHost;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.model.LoginResponse;
import com.ixbetia.parceltrack.model.User;

import app.common.core.model.RegisteredUserLoadedCallback;

import core.parcel.tracker.ui.LogoutResultRunnable;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginFragment extends Fragment
{
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * The same instance as JSON_MEDIA_TYPE, under a second name.
     */
    public static final MediaType MEDIA_TYPE_JSON = JSON_MEDIA_TYPE;

    private Context context;
    private Activity activity;

    EditText emailField;
    EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize all members of fragment.
        activity = getActivity();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        activity = getActivity();
        context = getActivity();

        Button loginNextBtn = (Button) view.findViewById(R.id.button_login_next);
        final Button restorePasswordBtn = (Button) view.findViewById(R.id.button_restore_password);

        emailField = (EditText) view.findViewById(R.id.login_email);
        passwordField = (EditText) view.findViewById(R.id.login_password);


        loginNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String password = passwordField.getText().toString();
                String email = emailField.getText().toString();

                // A new OkHttpClient is built on each click; login does not block, and the reply
                // arrives later in LoginCallback.
                login(LoginFragment.this, email, password, new OkHttpClient());
            }
        });

        restorePasswordBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NavHostFragment.findNavController(LoginFragment.this).navigate(R.id.action_loginFragment_to_passwordResetFragment);
            }
        });

        return view;
    }

    // POST users/login with the credentials (also after a sign-up).
    public static void login(Fragment fragment, String email, String password, OkHttpClient client)
    {
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.addProperty("password", password);
        Request.Builder requestBuilder = new Request.Builder();
        // The stored user id goes in the query string, alongside the JSON body of email and
        // password.
        requestBuilder.url(ApiHost.base() + "/api/v3/users/login?user_id=" + User.Companion.getStoredUserId());
        requestBuilder.post(RequestBody.Companion.create(JSON_MEDIA_TYPE, json.toString()));
        // enqueue runs the call asynchronously and delivers the result to LoginCallback; the
        // Firebase Performance wrapper records the request.
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new LoginCallback(fragment));
    }

    // Shows a failed login or sign-up.
    public static void showFailure(Fragment fragment, int header, int message)
    {
        // getActivity is null once the fragment is detached, and the dialog is then dropped
        // without notice.
        Activity activity = fragment.getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(header).setMessage(message)
                    .setPositiveButton(R.string.ok_button, null).show());
        }
    }

    // Stores the user id (the previous one for logout), loads the user and links this device.
    static final class LoginCallback implements Callback, Function1<Boolean, Unit>
    {
        private final Fragment fragment;

        LoginCallback(Fragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            // A body that is not valid JSON leaves login null and is handled as a failure below;
            // an IOException while reading the body propagates out of onResponse.
            LoginResponse login = null;
            try
            {
                login = new GsonBuilder().create().fromJson(response.body().string(), LoginResponse.class);
            } catch (JsonParseException e)
            {
                // no login answer
            }
            // A reply missing user_id or token counts as a failed login; onFailure gets a null
            // exception, which it does not use.
            if (login == null || login.getUser_id() == null || login.getToken() == null)
            {
                onFailure(call, null);
                return;
            }
            String userId = login.getUser_id();
            // An account used on more than one device needs premium: the session is not saved.
            if (login.is_premium() == 0 && deviceCount(userId) > 1)
            {
                showNeedsPremium(fragment);
                return;
            }
            String oldUserId = User.Companion.getStoredUserId();
            // restore_user_id keeps the previous id only when a different user logs in, and is
            // cleared when the same user logs in again. Example: with A stored, a login as B gives
            // restore_user_id A and user_id B.
            ParcelTrackApplication.Companion.getSharedPrefs().putString("restore_user_id", userId.equals(oldUserId) ? null : oldUserId);
            ParcelTrackApplication.Companion.getSharedPrefs().putString("user_id", userId);
            // Passes this callback and the new id on to the user load.
            User.Companion.fetchUser(userId, new RegisteredUserLoadedCallback(this, userId));
        }

        /**
         * Counts the devices linked to userId as the length of the JSON array the server returns;
         * try-with-resources closes the response, and an IOException propagates to onResponse.
         */
        private static int deviceCount(String userId) throws IOException
        {
            Request request = new Request.Builder().url(ApiHost.base() + "/api/v3/devices?user_id=" + userId).build();
            try (Response response = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(request)))
            {
                return new GsonBuilder().create().fromJson(response.body().string(), JsonArray.class).size();
            }
        }

        /**
         * The premium button navigates to premiumFragment, and cancel only closes the dialog.
         */
        private static void showNeedsPremium(Fragment fragment)
        {
            Activity activity = fragment.getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle(R.string.popup_login_needs_premium_header)
                        .setMessage(R.string.popup_login_needs_premium_text)
                        .setPositiveButton(R.string.title_premium, (dialog, which) ->
                                NavHostFragment.findNavController(fragment).navigate(R.id.premiumFragment))
                        .setNegativeButton(R.string.cancel_button, null).show());
            }
        }

        /**
         * Ignores e, so every failed or rejected login shows the same dialog.
         */
        @Override
        public void onFailure(Call call, IOException e)
        {
            showFailure(fragment, R.string.log_in_not_successful_header, R.string.log_in_not_successful_message);
        }

        // The user is loaded: the drawer follows it and the parcel list shows its parcels.
        @Override
        public Unit invoke(Boolean loaded)
        {
            Activity activity = fragment.getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new LogoutResultRunnable(fragment));
            }
            return Unit.INSTANCE;
        }
    }
}
