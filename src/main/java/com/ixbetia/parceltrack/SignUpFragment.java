/*
 * Start screen with sign-up and login buttons that forward each press to the host activity through
 * SignUpFragmentListener. onCreate caches the activity, reads the session token, reports the
 * screen view and gets the analytics instance. onCreateView inflates the layout, logs an event
 * when the user is not premium, and wires both buttons, each calling its listener method and
 * logging its own event.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SignUpFragment extends Fragment {


    private Activity activity;
    private Context context;
    boolean premium = false;
    String screenName = "SignUpFragment", sessionToken;
    FirebaseAnalytics analytics;




    SignUpFragmentListener listener = null;

    public interface SignUpFragmentListener {
        void onSignUp();
        void onLogin();
    };

    public SignUpFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        context = this.getActivity();
        sessionToken = ((ParcelTrackApplication)context.getApplicationContext()).getSessionToken();
        ((ParcelTrackApplication)context.getApplicationContext()).trackScreenView(screenName);
        analytics = FirebaseAnalytics.getInstance(activity);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_signup, container, false);

        // Uses context and analytics set in onCreate, so onCreate must have run first. premium is
        // read again each time the view is created, so the not-premium event can be logged several
        // times for one fragment.
        premium = ParcelTrackApi.isPremium(context);
        if(!premium){
            analytics.logEvent("SignUpFragmentNoPremiumViewed", new Bundle());
        }

        Button signUpButton = (Button) v.findViewById(R.id.button_signup);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged whether or not a listener is set.
                if(listener != null) listener.onSignUp();
                analytics.logEvent("SignUpFragmentSignUpBtn", new Bundle());

            }
        });

        Button loginButton = (Button) v.findViewById(R.id.button_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onLogin();
                analytics.logEvent("SignUpFragmentLoginBtn", new Bundle());
            }
        });


        return v;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // message naming the activity.
            listener = (SignUpFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SignUpFragmentListener");
        }
    }




}
