/*
 * Shows the active user's email and this device's id, and wires two buttons that each sit behind
 * non-cancelable confirmation dialogs. Log out asks once, then calls
 * User.Companion.deleteDeviceUser and posts LogoutResultRunnable to the UI thread. Delete account
 * asks twice, then posts to the account-delete endpoint. A successful HTTP status leads to
 * deleteDeviceUser and DeleteResultRunnable, while a network error or an unsuccessful status shows
 * a toast instead. Network and result callbacks can arrive off the main thread, so every UI effect
 * goes through runOnUiThread and is dropped if the fragment has no activity by then.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.app.ParcelTrackApplication;
import com.ixbetia.parceltrack.model.Device;
import com.ixbetia.parceltrack.model.User;

import com.ixbetia.parceltrack.databinding.FragmentAccountDetailsBinding;
import core.parcel.tracker.ui.DeleteResultRunnable;
import core.parcel.tracker.ui.LogoutResultRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * A simple [Fragment] subclass.
 */
public final class AccountDetailsFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final FragmentAccountDetailsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_account_details, container, false);
        TextView textView = binding.tvAccountEmail;

        // Requires a logged-in user: if getActiveUser() returns null, this line throws
        // NullPointerException.
        textView.setText(ParcelTrackApplication.Companion.getActiveUser().getEmail());

        binding.btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context context = getContext();
                // getContext() is null once the fragment is detached; the click then fails with
                // NullPointerException rather than opening a dialog.
                if (context == null) {
                    throw new NullPointerException();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setMessage("Do you want to log out of your account?");
                // Non-cancelable means back or an outside tap cannot dismiss it; only the two
                // buttons close it.
                dialogBuilder.setCancelable(false);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Local class implementing Kotlin's Function1 so the Kotlin
                        // deleteDeviceUser API can call back with a Boolean.
                        final class LogoutResultCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
                            @Override
                            public Unit invoke(Boolean logoutSuccessful) {
                                // The Boolean is unboxed but not checked, so LogoutResultRunnable
                                // is posted whether the result is true or false.
                                logoutSuccessful.booleanValue();
                                Activity activity = AccountDetailsFragment.this.getActivity();
                                // If the fragment left its activity before the callback arrived,
                                // nothing is shown.
                                if (activity != null) {
                                    activity.runOnUiThread(new LogoutResultRunnable(AccountDetailsFragment.this));
                                }
                                return Unit.INSTANCE;
                            }

                            LogoutResultCallback() {
                                super(1);
                            }
                        }

                        // Logging out is delegated entirely to deleteDeviceUser, whose callback
                        // above drives the UI.
                        User.Companion.deleteDeviceUser(new LogoutResultCallback());
                    }
                };
                dialogBuilder.setPositiveButton("Log out", okListener);
                // The shared cancel listener only cancels the dialog, leaving the session
                // untouched.
                dialogBuilder.setNegativeButton("Cancel", LogoutCancelListener.INSTANCE);
                AlertDialog dialog = dialogBuilder.create();

                dialog.show();
            }
        });
        binding.btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context context = getContext();
                if (context == null) {
                    throw new NullPointerException();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                // First of two confirmations; its Delete button only opens the second dialog.
                dialogBuilder.setMessage("This will permanently delete your ParcelTrack account from our servers and all of your devices. Are you sure you want to delete your account?");
                dialogBuilder.setCancelable(false);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Context context = getContext();
                        if (context == null) {
                            throw new NullPointerException();
                        }
                        // The second dialog is built inside the first's positive click, so the
                        // request is sent only after both Delete and Yes, Delete are pressed.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setMessage("Your account will be deleted permanently. There is no going back. Are you sure?");
                        dialogBuilder.setCancelable(false);
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                OkHttpClient client = new OkHttpClient();
                                JSONObject jsonObject = new JSONObject();
                                // The body is the empty JSON object {}; the user is identified
                                // only through the user_id query parameter.
                                RequestBody requestBody = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());
                                String userId = User.Companion.getStoredUserId();
                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.url(ApiHost.base() + "/api/v3/users/me/delete?user_id=" + userId);
                                requestBuilder.post(requestBody);
                                // enqueue returns immediately; onResponse or onFailure runs later
                                // on an OkHttp worker thread.
                                FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()), new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        ResponseBody responseBody = response.body();
                                        if (responseBody != null) {
                                            // string() reads the body to the end, which also
                                            // closes it; the text itself is discarded.
                                            responseBody.string();
                                        }
                                        // A non-2xx status becomes an IOException routed through
                                        // onFailure, so HTTP 500 ends in the same toast as a
                                        // dropped connection.
                                        if (!response.isSuccessful()) {
                                            onFailure(call, new IOException("HTTP " + response.code()));
                                            return;
                                        }

                                        final class AccountDeletedCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
                                            @Override
                                            public Unit invoke(Boolean success) {
                                                success.booleanValue();
                                                Activity activity = AccountDetailsFragment.this.getActivity();
                                                if (activity != null) {
                                                    activity.runOnUiThread(new DeleteResultRunnable(AccountDetailsFragment.this));
                                                }
                                                return Unit.INSTANCE;
                                            }

                                            AccountDeletedCallback() {
                                                super(1);
                                            }
                                        }

                                        // Only reached after the server accepted the delete;
                                        // deleteDeviceUser is then called as on logout, and
                                        // DeleteResultRunnable follows whatever the Boolean says.
                                        User.Companion.deleteDeviceUser(new AccountDeletedCallback());
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // The account stays; the user is told so.
                                        final Activity activity = getActivity();
                                        if (activity != null) {
                                            // Toasts must be shown on the UI thread, and this
                                            // callback runs on a worker thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, "Your account could not be deleted. Please try again.", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        };
                        dialogBuilder.setPositiveButton("Yes, Delete", okListener);
                        // Cancelling either delete dialog only dismisses it; no request has been
                        // sent at that point.
                        dialogBuilder.setNegativeButton("Cancel", DeleteConfirmCancelListener.INSTANCE);
                        AlertDialog dialog = dialogBuilder.create();

                        dialog.show();
                    }
                };
                dialogBuilder.setPositiveButton("Delete", okListener);
                dialogBuilder.setNegativeButton("Cancel", DeleteCancelListener.INSTANCE);
                AlertDialog dialog = dialogBuilder.create();

                dialog.show();
            }
        });
        TextView deviceIdView = binding.tvDeviceId;
        // Set once when the view is created and not refreshed afterwards.
        deviceIdView.setText(Device.Companion.getDeviceId());

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
