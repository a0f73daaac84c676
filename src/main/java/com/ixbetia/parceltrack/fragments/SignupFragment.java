/*
 * Sign-up screen. The button handler checks that email, username and password are all non-empty,
 * and signup then posts them as JSON to /api/v3/users/signup. The response goes to SignupCallback
 * along with this fragment, the email, the password and the same OkHttpClient. A JSONException
 * from building the body is rethrown unchecked from the click handler.
 */
package com.ixbetia.parceltrack.fragments;

import com.ixbetia.parceltrack.app.ApiHost;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixbetia.parceltrack.R;
import com.ixbetia.parceltrack.callbacks.SignupCallback;
import com.ixbetia.parceltrack.databinding.FragmentSignupBinding;
import com.ixbetia.parceltrack.model.User;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignupFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSignupBinding signupBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_signup, container, false);

        signupBinding.btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditText field = signupBinding.etEmail;
                // Only a length of zero counts as empty, so a field of spaces passes. The checks
                // run on email, username and password in turn and stop at the first empty one.
                boolean isEmpty = field.getText().length() == 0;
                if (!isEmpty) {
                    field = signupBinding.etUsername;
                    isEmpty = field.getText().length() == 0;
                    if (!isEmpty) {
                        field = signupBinding.etPassword;
                        isEmpty = field.getText().length() == 0;
                        if (!isEmpty) {
                            EditText emailField = signupBinding.etEmail;
                            String email = emailField.getText().toString();
                            EditText input = signupBinding.etUsername;
                            String username = input.getText().toString();
                            input = signupBinding.etPassword;
                            String password = input.getText().toString();
                            try {
                                // signup only enqueues the request and returns; the outcome
                                // arrives later in SignupCallback.
                                SignupFragment.this.signup(email, username, password);
                            } catch (JSONException e) {
                                // rethrow never returns. The throw here only lets the compiler see
                                // the branch end, and the original JSONException is what
                                // propagates.
                                throw SignupFragment.<RuntimeException>rethrow(e);
                            }
                            return;
                        }
                    }
                }

                // Reached when any field is empty.
                Toast.makeText(SignupFragment.this.getContext(), "Please enter email, username and password", Toast.LENGTH_SHORT).show();
            }
        });

        return signupBinding.getRoot();
    }

    /**
     * Posts the credentials as JSON together with the current user ID. If getStoredUserId() returns
     * null, JSONObject.put removes the key, so user_id is left out of the body.
     */
    private void signup(String email, String username, String password) throws JSONException {
        // A new client is made for each sign-up and passed on to SignupCallback.
        OkHttpClient client = new OkHttpClient();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", email);
        jsonObject.put("password", password);
        jsonObject.put("username", username);
        jsonObject.put("user_id", User.Companion.getStoredUserId());
        // The body is the object's JSON text, holding email, password, username and user_id as
        // string fields.
        RequestBody body = RequestBody.Companion.create(LoginFragment.JSON_MEDIA_TYPE, jsonObject.toString());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiHost.base() + "/api/v3/users/signup");
        requestBuilder.post(body);
        FirebasePerfOkHttpClient.enqueue(client.newCall(requestBuilder.build()),
                new SignupCallback(this, email, password, client));
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // as it is. Callers pick T as RuntimeException, so no throws clause is needed.
        throw (T) thrown;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
