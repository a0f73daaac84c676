/*
 * Shows the sign-up form and hands its values to the host activity once they pass validation.
 * onAttach casts the host to SignUpDetailsListener, and onCreateView reads the session token,
 * reports the screen view, binds the four fields with their layouts and sets the button handler.
 * On a press, validateInput checks every field. Only if all pass are the texts copied into the
 * instance fields and sent through submitSignUp, with a null referral code and the stored user id.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SignUpDetailsFragment extends Fragment {

    /**
     * Implemented by the host activity, which receives the raw field values along with the
     * activity and the stored user id.
     */
    public interface SignUpDetailsListener {
        void submitSignUp(Activity activity, String email, String password, String username, String firstName, String referralCode, String userId);
    };

    Activity activity;
    Context context;
    String screenName = "SignUpDetailsFragment";
    String sessionToken;
    EditText emailField, passwordField, usernameField, firstNameField;
    TextInputLayout emailLayout, passwordLayout, usernameLayout, firstNameLayout;
    private String email, firstName, password, username,referralCode, userId;
    FirebaseAnalytics analytics;


    SignUpDetailsListener listener = null;

    public SignUpDetailsFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment
        context = getActivity();
        activity = this.getActivity();
        analytics = FirebaseAnalytics.getInstance(activity);
        // The application context is cast to ParcelTrackApplication, so this fragment only works
        // inside that Application subclass; the screen view is reported each time the view is
        // created.
        sessionToken = ((ParcelTrackApplication)context.getApplicationContext()).getSessionToken();
        ((ParcelTrackApplication)context.getApplicationContext()).trackScreenView(screenName);

        View v = inflater.inflate(R.layout.fragment_signup_details, container, false);

        Button signUpButton = (Button) v.findViewById(R.id.button_signup_pick_username);

        emailLayout = (TextInputLayout) v.findViewById(R.id.signup_email_wrapper);
        passwordLayout = (TextInputLayout) v.findViewById(R.id.signup_password_wrapper);
        usernameLayout = (TextInputLayout) v.findViewById(R.id.signup_username_wrapper);
        firstNameLayout = (TextInputLayout) v.findViewById(R.id.signup_first_name_wrapper);

        emailField = (EditText) v.findViewById(R.id.signup_email);
        passwordField = (EditText) v.findViewById(R.id.signup_password);
        usernameField = (EditText) v.findViewById(R.id.signup_username);
        firstNameField = (EditText) v.findViewById(R.id.signup_first_name);


        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes. validateInput runs all four checks,
                // so each invalid field shows its error on the same press rather than one at a
                // time.
                if (validateInput()) {
                    analytics.logEvent("SignUpFragmentDetailsSignUpBtn", new Bundle());
                    email = emailField.getText().toString();
                    password = passwordField.getText().toString();
                    username  = usernameField.getText().toString();
                    firstName = firstNameField.getText().toString();
                    // This screen collects no referral code, so null is passed on.
                    referralCode = null;
                    userId = ParcelTrackApi.getUserId(context);

                    if (listener != null) listener.submitSignUp(activity, email, password, username, firstName, referralCode, userId);
                }

            }

        });

        return v;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface
        try {
            // Casting on attach makes a host without the interface fail as soon as the fragment is
            // attached, with a message naming the activity, rather than on the first click.
            listener = (SignUpDetailsListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SignUpDetailsFragmentListener");
        }
    }

    /**
     * Checks first name, email, username and password in that order without stopping early, and
     * returns true only if all four pass. A failing field gets an error text and a left padding of
     * 8 pixels; a passing field has its error cleared and disabled, so messages from an earlier
     * press go away.
     */
    private boolean validateInput(){
        boolean result = true;
        String firstName, password,username;

        firstName = firstNameField.getText().toString();
        // Any non-empty text passes, so a single space counts as a first name.
        if(firstName == null || firstName.length() < 1) {
            firstNameLayout.setError(a(R.string.validate_input));
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setPadding(8, 0, 0, 0);
            result = false;
        }
        else{
            firstNameLayout.setError(null);
            firstNameLayout.setErrorEnabled(false);
        }

        // The email format rule lives in ParcelTrackApi.isValidEmail.
        if (!ParcelTrackApi.isValidEmail(emailField.getText().toString())) {
            emailLayout.setError(a(R.string.validate_input_email));
            emailLayout.setErrorEnabled(true);
            emailLayout.setPadding(8, 0, 0, 0);
            result = false;
        } else {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }

        username = usernameField.getText().toString();
        if(username == null || username.length() < 1) {
            usernameLayout.setError(a(R.string.validate_input));
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setPadding(8, 0, 0, 0);
            result = false;
        }
        else{
            usernameLayout.setError(null);
            usernameLayout.setErrorEnabled(false);
        }

        password = passwordField.getText().toString();
        // At least 6 characters are needed: "abc12" (5) fails and "abc123" (6) passes.
        if(password == null || password.length() < 6) {
            passwordLayout.setError(a(R.string.validate_input_password));
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setPadding(8, 0, 0, 0);
            result = false;
        }
        else{
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }
        return result;
    }




}
